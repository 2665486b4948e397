/*
 * Builds a UserBlacklist entry for one thread. It stores the caller's isInBlacklist value
 * unchanged and the current profile's account id as relatedUserId.
 */
package com.tordelia.pupolar.app.social.util;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.social.entity.UserBlacklist;

public class ReceiptFactory {
    public static UserBlacklist createReceipt(long threadId, int isInBlacklist) {
        UserBlacklist userBlacklist = new UserBlacklist();
        // There is no range check, so whatever int is passed is stored.
        userBlacklist.isInBlacklist = isInBlacklist;
        userBlacklist.threadId = threadId;
        userBlacklist.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        return userBlacklist;
    }
}
