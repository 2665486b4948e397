/*
 * Declares the presenter and view interfaces used for the personal page by ProfileLoginPresenter
 * and its view. The presenter receives settings, login, coin and menu actions, and the view
 * receives login info, profile, sign-in results and error state.
 */
package com.tordelia.pupolar.app.me;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;

/**
 * 个人页的页面管理
 */

public class ProfileContract {
    interface ProfilePresenter extends BasePresenter2 {
        void onSettingsClicked();

        void onProfileRequested();


        void onCoinQueried();

        void onLoginRequested();

        /**
         * The implementation stores this flag to decide whether a successful login opens the game
         * screen.
         */
        void setAutoEnterGame(boolean autoEnter);

        void onMenuClicked(int id);
    }

    interface ProfileView extends BaseView2<ProfilePresenter> {

        void showUserSummary(LoginInfo loginInfo);

        void showFriendCount(int friendCount);

        void showSocialUser(ProfileInfo profile);

        void onSignResult(boolean success, CoinBean coinBean);

        void initPresenter();

        void initView();

        void showLoadError();
    }

}
