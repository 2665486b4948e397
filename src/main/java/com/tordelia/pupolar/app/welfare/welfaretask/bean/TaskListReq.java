/*
 * Read-only wrapper for a task-list response: result code, message and the list of TaskBean,
 * exposed through getters only.
 */
package com.tordelia.pupolar.app.welfare.welfaretask.bean;

import java.util.ArrayList;

public class TaskListReq {

    private int code;
    private String msg;
    private ArrayList<TaskBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<TaskBean> getDatas() {
        return data;
    }

}
