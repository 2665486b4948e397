/*
 * Static shortcuts that connect or disconnect the shared SocketServiceClient obtained for the
 * given context.
 */
package com.tordelia.pupolar.app.remote;

import android.content.Context;

public class SocketServiceHelper {

    public static void start(Context context) {
        SocketServiceClient.getInstance(context).connect();
    }

    public static void stop(Context context) {
        SocketServiceClient.getInstance(context).disconnect();
    }
}
