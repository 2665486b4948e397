package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.Logger2;

import org.egret.api.api.d;
import org.egret.api.api.e;
import org.egret.api.api.f;
import org.egret.api.api.g;
import org.egret.api.api.h;
import org.egret.api.api.i;
import org.egret.api.api.j;
import org.egret.api.api.k;
import org.egret.api.api.l;
import org.egret.api.api.m;
import org.egret.api.api.n;
import org.egret.api.api.o;
import org.egret.api.api.p;
import org.egret.api.api.q;
import org.egret.api.api.r;
import org.egret.api.api.s;

/**
 * Answers every open-platform request from the game at once, either with no data or with fixed
 * values. Go by the log text for which request each handler serves, not by the parameter name.
 */
public class DefaultOpenListener implements o {

    @Override
    public void a(p share) {
        // Handlers like this one only log, then call a() on the request right away.
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenSettingButtonTap");
        share.a();
    }

    @Override
    public void a(g ready) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGameClubButtonTap");
        ready.a();
    }

    @Override
    public void a(n customerService) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenCustomerServiceConversation");
        customerService.a();
    }

    @Override
    public void a(h finish) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGetRunData");
        finish.a();
    }

    @Override
    public void a(m cardCodeList) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenCard");
        cardCodeList.a();
    }

    @Override
    public void a(org.egret.b.f.a_2 cardList) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onAddCard");
        cardList.a();
    }

    @Override
    public void a(l navigateToMiniProgram) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onNavigateToMiniProgram");
        navigateToMiniProgram.a();
    }

    @Override
    public void a(j getUserInfo) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGetUserInfo");
        // Avatar URL, nickname and gender are copied from the current profile, which is fetched
        // anew for each field.
        r userProfile = new r();
        userProfile.b = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAvatarUrl();
        userProfile.a = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getNickName();
        userProfile.c =  ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getGender();
        // The same fixed string is passed for both extra arguments.
        getUserInfo.a(userProfile, "test", "test");
    }

    @Override
    public void a(s userInfoAlt) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onUserInfoButtonTap");
        r userProfile = new r();
        // Unlike the handler above, this answers with an empty r that holds no profile data.
        userInfoAlt.a(userProfile, "test", "test");
    }

    @Override
    public void a(k login) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onLogin");
        // Every login request gets the same fixed string.
        login.a("test");
    }

    @Override
    public void a(e cancel) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onCheckSession");
        cancel.a();
    }

    @Override
    public void a(org.egret.b.f.c_2 authorize) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onAuthorize");
        authorize.a();
    }

    @Override
    public void a(d playTime) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onCheckIsUserAdvisedToRest");
        playTime.a();
    }

    @Override
    public void a(f probe) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onFeedbackButtonTap");
        probe.a();
    }

    @Override
    public void a(q openSetting) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onOpenSetting");
        // Both settings handlers answer with a newly built org.egret.b.f.b_2, never a stored one.
        openSetting.a(new org.egret.b.f.b_2());
    }

    @Override
    public void a(i setAuthSetting) {
        Logger2.debug("DefaultOpenListener", "OpenListener.onGetSetting");
        setAuthSetting.a(new org.egret.b.f.b_2());
    }
}
