package com.tordelia.pupolar.social.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.List;

/**
 * Queries across tables for the message screens: the unread count behind the red dot, and the
 * users bound to a thread.
 */
@Dao
public interface UnreadCountDao {

    /**
     * Number of unread messages stored for the account. Emits again whenever SocialMessage changes.
     */
    @Query("select count(*) from SocialMessage where relatedUserId = :accountId and msgIsReaded = 0")
    LiveData<Integer> queryDotCount(long accountId);

    /**
     * Profiles of the members of one thread, as stored for the account.
     */
    @Query("select User.* from User inner join MsgThreadBindUser on User.accountId = MsgThreadBindUser.userId where MsgThreadBindUser.threadId = :threadId and MsgThreadBindUser.relatedUserId = :relatedUserId")
    List<UserProfile> findUsers(long threadId, long relatedUserId);
}
