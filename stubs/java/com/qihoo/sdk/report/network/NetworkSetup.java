// Stand-in for the stats SDK's network set-up (com.qihoo.sdk.report.network.NetworkSetup): sets
// the request timeout.
package com.qihoo.sdk.report.network;

import android.content.Context;

public class NetworkSetup {

    public static void setup(Context context) {
        NetworkClient.setTimeout(10_000);
    }
}
