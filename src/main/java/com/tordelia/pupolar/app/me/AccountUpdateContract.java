/*
 * Declares the presenter and view interfaces for an account update screen. The presenter takes
 * field choices, update requests and save actions, and the view shows saving progress, success,
 * error and the account name.
 */
package com.tordelia.pupolar.app.me;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.network.entity.AccountUpdateRequest;

public class AccountUpdateContract {

    interface AccountUpdatePresenter extends BasePresenter2 {

        void onFieldSelected(int type);

        void submitAccountUpdate(AccountUpdateRequest updateRequest);

        void onSave();

    }

    interface AccountUpdateView extends BaseView2<AccountUpdatePresenter> {


        void showSaving();

        void showUpdateSuccess();

        void showUpdateError();

        void showAccountName(String name);

    }
}
