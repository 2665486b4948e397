/*
 * Holds the current account's unread messages as LiveData from the stranger DAO, built on the
 * first getUnreadList call and reused afterwards. refreshUnreadList replaces the reference with a
 * new query using the same arguments, reading the account id at that moment. Existing observers
 * stay on the old LiveData, so they must call getUnreadList again and re-observe to follow the new
 * one.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

import java.util.List;

public class UnReadedMessagedViewModel extends ViewModel {
    private LiveData<List<SocialMessage>> unreadLiveData;

    public LiveData<List<SocialMessage>> getUnreadList() {
        if (unreadLiveData == null) {
            unreadLiveData = SocialDatabaseHolder.getInstance(AppContext.application)
                    .getStrangerDao()
                    .queryUnreadMessages(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId(), 0);
        }
        return unreadLiveData;
    }

    public void refreshUnreadList() {
        unreadLiveData = SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao()
                .queryUnreadMessages(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId(), 0);
    }
}
