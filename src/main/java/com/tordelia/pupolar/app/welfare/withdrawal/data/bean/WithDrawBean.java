package com.tordelia.pupolar.app.welfare.withdrawal.data.bean;

/**
 * Result of a withdraw request: the reply's code (0 is success) and msg.
 */
public class WithDrawBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
