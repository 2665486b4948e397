/*
 * Shows toasts through the application context. A call from a thread other than the main one is
 * posted to a handler on the main looper. The resource overload and the showToast and showText
 * names all end in the String show method. A null context there returns without showing anything.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread; the call is moved to the main thread when needed.
 */
public class ToastUtil {

    /**
     * The handler is bound to the main looper when the class loads, so it works whichever thread
     * first touches the class.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(final Context context, final String text, final int duration) {
        if (context == null) {
            return;
        }
        // A thread without a looper has a null myLooper, so it also takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), text, duration).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), text, duration).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToast(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showText(Context context, String text, int duration) {
        show(context, text, duration);
    }
}
