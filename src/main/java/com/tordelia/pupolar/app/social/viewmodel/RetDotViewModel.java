/*
 * Exposes an integer count from the group DAO's dot query for the current account as LiveData.
 * getDotCount builds the query once and returns it from then on. refreshDotCount builds a fresh
 * query that only later getDotCount callers receive, while observers of the earlier instance stay
 * on it.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

public class RetDotViewModel extends ViewModel {
    private LiveData<Integer> dotLiveData;

    public LiveData<Integer> getDotCount() {
        if (dotLiveData == null) {
            dotLiveData = SocialDatabaseHolder.getInstance(AppContext.application).getGroupDao().queryDotCount(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        }
        return dotLiveData;
    }

    public void refreshDotCount() {
        dotLiveData = SocialDatabaseHolder.getInstance(AppContext.application).getGroupDao().queryDotCount(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
    }
}
