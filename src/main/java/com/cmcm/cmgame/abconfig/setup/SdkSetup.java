/*
 * Static host settings: the context gives the cloud config its files directory, and the product
 * name goes into every cloud config request.
 */
package com.cmcm.cmgame.abconfig.setup;

import android.content.Context;

/**
 * Host settings of the config SDK.
 */
public class SdkSetup {
    /**
     * Null until setContext is called; the data-pack path then falls back to the working
     * directory.
     */
    private static Context context;
    private static String appId = "";
    private static String product = "";
    private static int flag;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void setProduct(String id, String productName) {
        appId = id;
        product = productName;
    }

    public static String getProduct() {
        return product;
    }

    public static void setFlag(int setupFlag) {
        flag = setupFlag;
    }
}
