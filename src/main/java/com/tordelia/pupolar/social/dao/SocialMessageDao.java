/*
 * Declares the Room operations on SocialMessage rows. The queries filter by relatedUserId, except
 * updateSendState and the two reads by msgId, which match on msgId alone.
 */
package com.tordelia.pupolar.social.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.tordelia.pupolar.social.entity.SocialMessage;

import java.util.List;

/**
 * Chat messages of the logged-in account (relatedUserId), in the `SocialMessage` table.
 */
@Dao
public interface SocialMessageDao {

    /**
     * A message with a stored msgId replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(SocialMessage message);

    /**
     * Room matches the stored row by the entity's primary key and returns how many rows changed, 0
     * when none is stored.
     */
    @Update
    int updateMessage(SocialMessage item);

    /**
     * Changes the send status of every row with this msgId, whatever its relatedUserId.
     */
    @Query("update SocialMessage set msgSendStatus = :status where msgId = :msgId")
    void updateSendState(String msgId, int status);

    /**
     * Returns the number of the thread's messages removed for that account.
     */
    @Query("delete from SocialMessage where msgThreadId =:threadId and relatedUserId = :userId")
    int deleteByThreadId(long threadId, long userId);

    @Query("delete from SocialMessage where msgId = :msgId and relatedUserId = :userId")
    int deleteMessageById(String msgId, long userId);

    /**
     * One message per thread.
     */
    @Query("SELECT *  FROM (select * from SocialMessage where msgThreadId in (:threadIds) and relatedUserId = :relatedUserId  order by createTime asc) group by msgThreadId order by createTime asc ")
    List<SocialMessage> queryMessages(List<Long> threadIds, long relatedUserId);

    /**
     * msgIsReaded is compared directly to isReaded, so the argument picks read or unread rows; an
     * empty threadId list matches nothing.
     */
    @Query("SELECT * FROM SocialMessage where msgThreadId in(:threadId) and relatedUserId = :userId  and msgIsReaded = :isReaded ")
    List<SocialMessage> queryMessagesByType(List<Long> threadId, long userId, int isReaded);

    /**
     * The newest message of the thread, or null.
     */
    @Query("select * from socialmessage where msgThreadId =:threadId and relatedUserId = :userId order by createTime desc  limit(1)")
    SocialMessage queryMessage(long threadId, long userId);

    /**
     * A single threadId is bound into in(...), which then acts as an equality test; rows come
     * oldest first.
     */
    @Query("SELECT * FROM SocialMessage where msgThreadId in(:threadId) and relatedUserId = :userId  and msgType = :msgType order by createTime asc")
    List<SocialMessage> queryMessages(Long threadId, long userId, int msgType);

    @Query("SELECT * FROM SocialMessage where relatedUserId = :userId and msgIsReaded = :isReaded")
    LiveData<List<SocialMessage>> queryUnreadMessages(long userId, int isReaded);

    /**
     * Pages load in createTime order, oldest first, for one thread of the account.
     */
    @Query("select * from SocialMessage where msgThreadId = :threadId and relatedUserId = :relatedUserId order by createTime asc")
    DataSource.Factory<Integer, SocialMessage> queryMessageDataSource(long threadId, long relatedUserId);

    @Query("select * from SocialMessage where msgId = :msgId")
    SocialMessage getMessageById(String msgId);

    /**
     * Emits null while no row has this msgId, and emits again after each change to the table.
     */
    @Query("select * from SocialMessage where msgId = :msgId")
    LiveData<SocialMessage> queryMessageById(String msgId);
}
