/*
 * View contract, generic in its presenter type: it receives a presenter and exposes its Activity.
 */
package com.qk.scratch.mvp;

import android.app.Activity;

public interface BaseView<T> {

    void setPresenter(T presenter);

    Activity getCurrentActivity();
}
