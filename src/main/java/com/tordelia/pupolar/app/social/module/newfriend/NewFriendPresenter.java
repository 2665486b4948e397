/*
 * Presenter for the friend-request screen, told when it resumes and is destroyed.
 */
package com.tordelia.pupolar.app.social.module.newfriend;

import com.tordelia.pupolar.app.base.BasePresenter2;

public interface NewFriendPresenter extends BasePresenter2 {
    void onResume();

    void onDestroy();
}
