/*
 * Caches a LiveData of the current account's message list, queried through the blackout-user DAO,
 * on the first getMessageList call and returns it from then on. The account id is read when the
 * query is built, so a cached query keeps its account. refreshMessageList builds a new query,
 * which reaches only observers that fetch it again.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.MessageList;

import java.util.List;

public class MessageListViewModel extends ViewModel {
    private LiveData<List<MessageList>> messageList;

    public LiveData<List<MessageList>> getMessageList() {
        if (messageList == null) {
            messageList = SocialDatabaseHolder.getInstance(AppContext.application).getBlackOutUserDao().queryMessageList(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
        }
        return messageList;
    }

    public void refreshMessageList() {
        messageList = SocialDatabaseHolder.getInstance(AppContext.application).getBlackOutUserDao().queryMessageList(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
    }
}
