package com.tordelia.pupolar.app.welfare;

/**
 * Task categories; code is the "type" value the server sends with each task.
 */
public enum TaskType {

    NOVICE(1),
    DAILY(2),
    GAME(3),
    INVITE(4);

    public int code;

    TaskType(int code) {
        this.code = code;
    }
}
