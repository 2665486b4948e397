/*
 * Exposes the current account's friend list as LiveData from the social database. The LiveData is
 * created on the first request and kept for later calls, so observers share one query.
 * refreshFriendList swaps in a fresh query, but observers already attached to the old LiveData
 * stay on it; only later getFriendList callers receive the new one.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.FriendRequest;

import java.util.List;

public class AllFriendListViewModel extends ViewModel {
    private LiveData<List<FriendRequest>> friendList;

    public LiveData<List<FriendRequest>> getFriendList() {
        if (friendList == null) {
            friendList = SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().queryFriendList(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        }
        return friendList;
    }

    public void refreshFriendList() {
        friendList = SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().queryFriendList(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
    }
}
