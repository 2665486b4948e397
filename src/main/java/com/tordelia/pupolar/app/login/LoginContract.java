/*
 * Pairs the login screen's view and presenter types; both are empty and only inherit from
 * BasePresenter2 and BaseView2 respectively.
 */
package com.tordelia.pupolar.app.login;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public interface LoginContract {
    interface LoginView extends BasePresenter2 {

    }

    interface LoginPresenter extends BaseView2<LoginView> {

    }
}
