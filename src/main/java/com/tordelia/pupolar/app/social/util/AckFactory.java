/*
 * Builds a StrangerRecord for one thread, with isStranger set to 0, and ties it to the account id
 * of the profile that is current at call time.
 */
package com.tordelia.pupolar.app.social.util;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.social.entity.StrangerRecord;

public class AckFactory {
    public static StrangerRecord createAck(long threadId) {
        StrangerRecord record = new StrangerRecord();
        record.isStranger = 0;
        record.threadId = threadId;
        record.relatedUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        return record;
    }
}
