/*
 * Deletes a stranger record for the current account, but only when
 * SocialFriendManager.hasSentRequest returns true for that user.
 */
package com.tordelia.pupolar.app.social.helper;

import androidx.annotation.WorkerThread;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

public class StrangerSocialDBHelper {

    private static StrangerSocialDBHelper instance;
    private ProfileUtil userManager;
    private SocialDatabase database;

    private StrangerSocialDBHelper() {
        userManager = ProfileUtil.getInstance(AppContext.application);
        database = SocialDatabaseHolder.getInstance(AppContext.application);
    }

    public static StrangerSocialDBHelper getInstance() {
        if (instance == null) {
            instance = new StrangerSocialDBHelper();
        }
        return instance;
    }

    /**
     * Marked for background threads because it reads the current profile and writes the database.
     */
    @WorkerThread
    public void removeStranger(long userId){
        long s = userManager.getCurrentProfile().getAccountId();
        // When hasSentRequest is false, nothing is deleted and the method returns without effect.
        boolean isFriend = SocialFriendManager.getInstance().hasSentRequest(userId);
        if (isFriend) {
            database.getMessageDao().deleteStranger(userId, s, 1);
        }
    }
}
