/*
 * Receives a request's outcome: response text on success, otherwise a code and message.
 */
package com.qk.scratch.data.net;

public interface IHttpRequestCallback {

    void onSuccess(String response);

    void onFailed(int code, String msg);
}
