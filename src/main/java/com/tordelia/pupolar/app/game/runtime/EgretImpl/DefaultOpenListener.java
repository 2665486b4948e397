/*
 * Completes each API request the game runtime routes here with a local answer. Each handler logs
 * under the "DefaultOpenListener" tag and then calls invoke() on the request object it was given,
 * once and without waiting. Most handlers pass nothing back. The user-info handlers pass a
 * UserProfile plus two fixed "test" strings, login passes a fixed "test" code, and the two
 * settings handlers pass a fresh AuthSettings. No state is kept between calls, so one instance can
 * serve any number of requests.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.Logger2;

import org.egret.api.api.ApiHandler;
import org.egret.api.api.AuthSettings;
import org.egret.api.api.Authorize;
import org.egret.api.api.Cancel;
import org.egret.api.api.CardCodeList;
import org.egret.api.api.CardList;
import org.egret.api.api.CustomerService;
import org.egret.api.api.Finish;
import org.egret.api.api.GetUserInfo;
import org.egret.api.api.Login;
import org.egret.api.api.NavigateToMiniProgram;
import org.egret.api.api.OpenSetting;
import org.egret.api.api.PlayTime;
import org.egret.api.api.Probe;
import org.egret.api.api.Ready;
import org.egret.api.api.SetAuthSetting;
import org.egret.api.api.Share;
import org.egret.api.api.UserInfoAlt;
import org.egret.api.api.UserProfile;

public class DefaultOpenListener implements ApiHandler {

    @Override
    public void handleProbeAlt(Share share) {
        // Handlers like this one only log, then call invoke() on the request right away.
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenSettingButtonTap");
        share.invoke();
    }

    @Override
    public void handleReady(Ready ready) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGameClubButtonTap");
        ready.invoke();
    }

    @Override
    public void handleCustomerService(CustomerService customerService) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenCustomerServiceConversation");
        customerService.invoke();
    }

    @Override
    public void handleFinish(Finish finish) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGetRunData");
        finish.invoke();
    }

    @Override
    public void handleCardCodeList(CardCodeList cardCodeList) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenCard");
        cardCodeList.invoke();
    }

    @Override
    public void handleCardList(CardList cardList) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onAddCard");
        cardList.invoke();
    }

    /**
     * The navigation request is completed with invoke() alone, and no target is read from
     * navigateToMiniProgram here.
     */
    @Override
    public void handleNavigate(NavigateToMiniProgram navigateToMiniProgram) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onNavigateToMiniProgram");
        navigateToMiniProgram.invoke();
    }

    @Override
    public void handleGetUserInfo(GetUserInfo getUserInfo) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGetUserInfo");
        // Builds the profile from the app's current user: the avatar comes from the header image,
        // and the nickname and gender come from the stored profile.
        UserProfile userProfile = new UserProfile();
        // Each line fetches the ProfileUtil instance and the current profile again. A null current
        // profile would throw here before invoke() runs, leaving the request unanswered.
        userProfile.avatarUrl = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getHeaderImg();
        userProfile.nickName = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getNickName();
        userProfile.gender =  ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getSex();
        // The second and third arguments are the fixed string "test", not values derived from the
        // profile.
        getUserInfo.invoke(userProfile, "test", "test");
    }

    @Override
    public void handleUserInfoAlt(UserInfoAlt userInfoAlt) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onUserInfoButtonTap");
        UserProfile userProfile = new UserProfile();
        // Unlike the handler above, this answers with an empty profile that holds no profile data.
        userInfoAlt.invoke(userProfile, "test", "test");
    }

    @Override
    public void handleLogin(Login login) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onLogin");
        // Answers the login request with the constant code "test", whichever user profile is
        // current.
        login.invoke("test");
    }

    @Override
    public void handleCancel(Cancel cancel) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onCheckSession");
        cancel.invoke();
    }

    @Override
    public void handleAuthorize(Authorize authorize) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onAuthorize");
        authorize.invoke();
    }

    @Override
    public void handlePlayTime(PlayTime playTime) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onCheckIsUserAdvisedToRest");
        playTime.invoke();
    }

    /**
     * handleProbe and handleProbeAlt take different request types (Probe and Share), but both
     * complete them with a bare invoke().
     */
    @Override
    public void handleProbe(Probe probe) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onFeedbackButtonTap");
        probe.invoke();
    }

    @Override
    public void handleOpenSetting(OpenSetting openSetting) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenSetting");
        // Both settings handlers answer with a newly built AuthSettings, never a stored one.
        openSetting.invoke(new AuthSettings());
    }

    @Override
    public void handleSetAuthSetting(SetAuthSetting setAuthSetting) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGetSetting");
        setAuthSetting.invoke(new AuthSettings());
    }
}
