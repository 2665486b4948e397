/*
 * Declares Room operations on MsgThreadBindUser rows; every query is scoped by relatedUserId.
 */
package com.tordelia.pupolar.social.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.ThreadMember;

import java.util.List;

/**
 * Thread members (`MsgThreadBindUser`). ThreadMember.joinTime is stored in the `userId` column and
 * holds the member's account id.
 */
@Dao
public interface ThreadBindUserDao {

    /**
     * Returns null when no row matches all three keys.
     */
    @Query("select * from MsgThreadBindUser where threadId = :threadId and userId = :userId and relatedUserId = :relatedUserId")
    ThreadMember queryMember(long threadId, long userId, long relatedUserId);

    @Insert
    long insertMember(ThreadMember member);

    /**
     * Every member row of every thread stored for the account.
     */
    @Query("select * from MsgThreadBindUser where relatedUserId = :relatedUserId")
    List<ThreadMember> queryMembers(long relatedUserId);

    /**
     * Removes all members of one thread for the account and returns how many rows went.
     */
    @Query("delete from MsgThreadBindUser where threadId = :threadId and relatedUserId = :relatedUserId")
    int deleteByThreadId(long threadId, long relatedUserId);
}
