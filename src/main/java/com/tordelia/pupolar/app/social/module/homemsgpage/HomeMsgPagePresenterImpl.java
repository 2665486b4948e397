/*
 * Holds the context and view for the home message page; start and registerListeners do nothing, so
 * the page's work lives in the fragment.
 */
package com.tordelia.pupolar.app.social.module.homemsgpage;

import android.content.Context;

public class HomeMsgPagePresenterImpl implements HomeMsgPageContract.HomeMsgPagePresenter {

    private Context context;
    private HomeMsgPageContract.HomeMsgPageView view;

    public HomeMsgPagePresenterImpl(Context context, HomeMsgPageContract.HomeMsgPageView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void registerListeners() {

    }
}
