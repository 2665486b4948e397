/*
 * Returns a LiveData for one user profile by account id. Each call starts a new query and replaces
 * the held reference. Calling twice with different ids therefore gives two independent LiveData
 * objects, and observers of the first keep following the first id.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.UserProfile;

public class MsgUserViewModel extends ViewModel {
    private LiveData<UserProfile> userLiveData;

    public LiveData<UserProfile> getUserLiveData(long accountId) {
        Logger2.info("MsgUserViewModel", "getUserLiveData accountId = " + accountId);
        userLiveData = SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().queryUserById(accountId);
        return userLiveData;
    }
}
