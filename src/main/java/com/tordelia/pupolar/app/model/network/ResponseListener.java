/*
 * Callback pair that receives a response or an error object, each tagged with a request code.
 */
package com.tordelia.pupolar.app.model.network;

public interface ResponseListener {

    void onResponse(int requestCode, Object response);
    void onError(int requestCode, Object error);
}
