/*
 * Builds a FriendRequest purely from its arguments, without reading the current profile. myId
 * becomes relatedUserId, and isReaded is stored as isRead.
 */
package com.tordelia.pupolar.app.social.util;

import com.tordelia.pupolar.social.entity.FriendRequest;

public class RecordFactory {
    public static FriendRequest createRecord(long threadId, long myId, int isAgreed, int isReaded) {
        FriendRequest request = new FriendRequest();
        request.isAgreed = isAgreed;
        request.threadId = threadId;
        request.relatedUserId = myId;
        request.isRead = isReaded;
        return request;
    }

}
