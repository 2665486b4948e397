package com.tordelia.pupolar.app.im.message;

import com.tordelia.pupolar.app.remote.PendingRequest;

/**
 * 消息发送监听
 *
 */

public interface SendCallback {

    /**
     * 此回调处理原始的返回结果
     * @param response
     */
    void onSendResponse(PendingRequest response);

    /**
     * 此回调处理发送结果
     * @param status
     */
    void onSendResult(int status);

}
