/*
 * Declares the view and presenter contracts for a login flow. The view shows the login page,
 * terms, agreement state, errors and loading, and can navigate home. The presenter receives error,
 * back, agree and disagree events. The two interfaces extend BasePresenter2 and BaseView2
 * respectively, with the presenter typed on the view.
 */
package com.tordelia.pupolar.app.login;

import android.content.Intent;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public interface LoginFlowContract {

    interface LoginFlowView extends BasePresenter2 {
        void showLoginPage();
        void showTerms();
        void setAgreeChecked(boolean agree);
        void navigateHome();
        void dismissDialog();
        void showError(int errorType);
        void hideLoading();
        /**
         * Passes an activity result on to the view: request code, result code and the returned
         * Intent.
         */
        void onResult(int requestCode, int resultCod, Intent app_double_launch);
    }

    interface LoginFlowPresenter extends BaseView2<LoginFlowView> {
        void onError(int errorType);
        void onBack();
        void onAgree();
        void onDisagree();
    }

}
