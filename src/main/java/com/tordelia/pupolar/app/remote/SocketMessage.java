/*
 * Pairs a message id with a MessageBody; the service builds one per send request.
 */
package com.tordelia.pupolar.app.remote;

public class SocketMessage {
    public String msgId;
    public MessageBody body;
}
