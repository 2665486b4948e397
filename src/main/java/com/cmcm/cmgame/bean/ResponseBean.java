/*
 * Gson model of the game-token answer, with tokens keyed by channel id.
 */
package com.cmcm.cmgame.bean;

import java.util.Map;

/**
 * Answer of the game-token request: {"code":0,"msg":"","data":{"cmcp":{..}}}.
 */
public class ResponseBean {
    /**
     * Starts at -1 so that an answer without a "code" field reads as a failure in isSuccess.
     */
    private int code = -1;
    private String msg;
    private Map<String, GameTokenBean> data;

    public boolean isSuccess() {
        return code == 0;
    }

    public Map<String, GameTokenBean> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
