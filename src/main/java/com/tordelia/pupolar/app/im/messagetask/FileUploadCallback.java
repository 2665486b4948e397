/*
 * Turns an upload server response into a URL handed to the InputCallback. onResponse parses the
 * JSON body and, when "code" is 0, passes on data.url. A nonzero code, a JSON parse failure or a
 * call to onError all pass an empty string, so the callback hears about failure the same way on
 * each path.
 */
package com.tordelia.pupolar.app.im.messagetask;

import com.tordelia.pupolar.app.im.message.InputCallback;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传返回的回调
 */

public class FileUploadCallback implements ResponseListener {
    private InputCallback callback;

    public FileUploadCallback(InputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(int requestCode, Object result) {
        String response = (String) result;
        Logger2.info("FileUploadCallBack", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when "code" is absent, so a body without a code field takes the
            // success path.
            int code = jsonObject.optInt("code");
            if (code != 0) {
                callback.onInput("");
                return;
            }

            JSONObject dataObject = jsonObject.getJSONObject("data");
            // optString gives an empty string if "url" is missing, which the callback cannot tell
            // apart from a failed upload.
            String url = dataObject.optString("url");
            callback.onInput(url);

        } catch (JSONException e) {
            // Malformed JSON or a missing "data" object lands here, and onInput reports an empty
            // URL for this upload.
            Logger2.error("FileUploadCallBack", e.getMessage());
            callback.onInput("");
        }

    }

    @Override
    public void onError(int errorCode, Object reason) {
        // A non-null reason is cast to String before logging.
        Logger2.info("FileUploadCallBack", "errcode = " + errorCode + " reason = " + (reason == null ? " null " : (String) reason));
        callback.onInput("");
    }

}
