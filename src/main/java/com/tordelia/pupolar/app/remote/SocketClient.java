/*
 * Contract for the socket connection the service drives: connect, send, listen, disconnect,
 * release.
 */
package com.tordelia.pupolar.app.remote;

public interface SocketClient {
    void connect();

    void send(SocketMessage msg);

    void setListener(ClientCallback callback);

    void disconnect();

    void release();
}
