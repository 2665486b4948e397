/*
 * Forwards each non-null message to a listener held only weakly, so queued messages don't keep it
 * alive; after it is collected, messages are dropped.
 */
package com.tordelia.pupolar.app.splash;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SplashHandler extends Handler {

	private final WeakReference<MessageListener> listenerRef;

	public interface MessageListener {

		void onMessage(Message msg);
	}

	public SplashHandler(MessageListener listener) {
		super();
		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		MessageListener listener = listenerRef.get();
		if (listener != null && msg != null) {
			listener.onMessage(msg);
		}
	}
}
