/*
 * Declares a view and presenter pair for a profile page. The view shows profile data, games,
 * follow and block state, status and loading. The presenter loads and pages data, follows,
 * unfollows and blocks users, and follows the host's resume, pause and release.
 */
package com.tordelia.pupolar.app.me;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.List;

public class ProfileEditContract {

    /**
     * Typed on ProfileEditPresenter through BaseView2, so each view is bound to this contract's
     * presenter.
     */
    interface ProfileEditView extends BaseView2<ProfileEditPresenter> {

        void showProfile(ProfileInfo profile);
        void showUserProfile(UserProfile userProfile);

        void showGender(int gender);

        void showGames(List<MyGameResponse> games);

        void showFollowState(boolean er, boolean isNativeUser);

        void showFollowCount(int amount);

        void showBlockState(boolean success, boolean blocked);

        void showStatus(int status);

        void closeView();

        void showLoading();

        void hideLoading();
    }

    interface ProfileEditPresenter extends BasePresenter2 {

        void loadData();

        void followUser(Long user);

        void loadPage(String accountId);

        void unfollowUser();

        void blockUser(Long user);

        void refresh();

        void loadMore();

        void onResume();

        void onPause();

        void release();
    }
}
