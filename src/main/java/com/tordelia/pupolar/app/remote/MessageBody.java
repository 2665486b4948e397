/*
 * Message shape that Gson maps to and from JSON: type, code and payload.
 */
package com.tordelia.pupolar.app.remote;

public class MessageBody  {
    public int msgType;
    public int code;
    public String payload;
}
