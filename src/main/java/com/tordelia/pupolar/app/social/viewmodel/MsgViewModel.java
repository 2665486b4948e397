/*
 * Looks up a single social message by id as LiveData. Nothing is cached: every call logs the id,
 * builds a fresh query and overwrites the stored reference. LiveData objects returned earlier are
 * unaffected and keep tracking their own id.
 */
package com.tordelia.pupolar.app.social.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

public class MsgViewModel extends ViewModel {
    private LiveData<SocialMessage> msgLiveData;

    public LiveData<SocialMessage> getMsgLiveData(String msgId) {
        Logger2.info("MsgUserViewModel", "getMsgLiveData msgId = " + msgId);
        msgLiveData = SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().queryMessageById(msgId);
        return msgLiveData;
    }
}
