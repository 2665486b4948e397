/*
 * Minimal login view that holds a context and a presenter. start does nothing. registerListeners
 * logs out without broadcasting, then passes the account id to AccountManager.saveAccountId.
 */
package com.tordelia.pupolar.app.login;

import android.content.Context;

public class LoginViewImpl implements LoginContract.LoginView {

    private LoginContract.LoginPresenter presenter;
    private Context context;

    public LoginViewImpl(Context context, LoginContract.LoginPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public void start() {

    }

    @Override
    public void registerListeners() {
        AccountManager.getInstance().logout(false);
        // The id passed to saveAccountId is read after logout(false) has run, not before;
        // getAccountId throws if no current profile remains.
        AccountManager.getInstance().saveAccountId(AccountManager.getInstance().getAccountId());
    }
}
