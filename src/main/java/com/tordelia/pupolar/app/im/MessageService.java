/*
 * Contract for sending an IMMessage and for adding or removing a listener for incoming messages.
 */
package com.tordelia.pupolar.app.im;

import com.tordelia.pupolar.app.im.message.SendCallback;

/**
 * IM消息组件
 *
 */

public interface MessageService {

    void send(IMMessage message, SendCallback callback);

    void registerListener(Callback<IMMessage> listener, boolean isRegister);
}
