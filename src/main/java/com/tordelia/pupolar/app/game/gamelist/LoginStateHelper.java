/*
 * Runs a login with the current account on the network executor and reports the outcome to one
 * listener on the main thread. Success maps to onLoginSucceeded, a failure with status -3 to
 * onLoginRequired, any other failure to onLoginFailed, and an error to onLoginCancelled. Each
 * notify method reads the listener through a synchronized getter only when its main-thread task
 * runs. So a listener set or cleared after checkLogin still decides who, if anyone, is told. The
 * constructor stores the context only as a weak reference.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.content.Context;

import com.tordelia.pupolar.app.login.LoginController;
import com.tordelia.pupolar.app.util.AppExecutors2;

import java.lang.ref.WeakReference;

public class LoginStateHelper {

    private WeakReference<Context> contextRef;
    private LoginStateListener listener;

    /**
     * Synchronized with the getter because the listener may be set on one thread and read on the
     * main thread.
     */
    public synchronized void setListener(LoginStateListener listener) {
        this.listener = listener;
    }

    private synchronized LoginStateListener getListener() {
        return listener;
    }

    public LoginStateHelper(Context context){
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns at once; the outcome arrives later through the listener on the main thread.
     */
    public void checkLogin(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoginController.loginWithCurrentAccount(new LoginController.LoginCallback(){

                    @Override
                    public void onSuccess(int status, Object result) {
                        notifyLoginSucceeded();
                    }

                    @Override
                    public void onFailed(int status, Object result) {
                        // For example, status -3 leads to onLoginRequired, while a failure with
                        // status -1 leads to onLoginFailed.
                        if (status == -3){
                            notifyLoginRequired();
                        } else {
                            notifyLoginFailed();
                        }
                    }

                    @Override
                    public void onError(int status, Object result) {
                        // Any error is reported as a cancellation, whatever its status.
                        notifyLoginCancelled();
                    }
                });
            }
        };

        AppExecutors2.getNetworkExecutor().execute(runnable);
    }

    private void notifyLoginRequired() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Read at delivery time; if setListener(null) was called meanwhile, the result is
                // dropped.
                LoginStateListener listener = getListener();
                if (listener != null){
                    listener.onLoginRequired();
                }
            }
        };
        AppExecutors2.getMainThreadExecutor().execute(runnable);
    }

    private void notifyLoginFailed() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoginStateListener listener = getListener();
                if (listener != null){
                    listener.onLoginFailed();
                }
            }
        };
        AppExecutors2.getMainThreadExecutor().execute(runnable);
    }


    private void notifyLoginSucceeded() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoginStateListener listener = getListener();
                if (listener != null){
                    listener.onLoginSucceeded();
                }
            }
        };
        AppExecutors2.getMainThreadExecutor().execute(runnable);
    }

    private void notifyLoginCancelled() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoginStateListener listener = getListener();
                if (listener != null){
                    listener.onLoginCancelled();
                }
            }
        };
        AppExecutors2.getMainThreadExecutor().execute(runnable);
    }

    // 登陆状态回调
    public interface LoginStateListener {
        /**
         * Called on the main thread by this helper, one method per login outcome it receives.
         */
        void onLoginRequired();
        void onLoginFailed();
        void onLoginSucceeded();
        void onLoginCancelled();
    }

}
