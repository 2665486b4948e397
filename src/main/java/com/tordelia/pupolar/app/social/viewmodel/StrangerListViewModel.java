/*
 * Supplies the current account's stranger records as LiveData, queried on the first request and
 * then shared. StrangerPresenterImpl takes this ViewModel from the activity scope, so fragments in
 * the same activity observe the same query. There is no refresh method, so the account id is fixed
 * at first use.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.StrangerRecord;

import java.util.List;

public class StrangerListViewModel extends ViewModel {
    private LiveData<List<StrangerRecord>> strangerLiveData;

    public LiveData<List<StrangerRecord>> getStrangerList() {
        if (strangerLiveData == null) {
            strangerLiveData = SocialDatabaseHolder.getInstance(AppContext.application).getMessageDao().queryStrangers(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId(), 0);
        }
        return strangerLiveData;
    }
}
