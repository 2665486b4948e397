package com.tordelia.pupolar.social.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.ChatThread;

/**
 * Chat threads (`MessageThread`). ChatThread.isVisible is stored in the `threadType` column.
 */
@Dao
public interface MessageThreadDao {

    /**
     * Returns null when the account has no thread of this id and visibility.
     */
    @Query("select * from MessageThread where threadId = :threadId and threadType = :isVisible and relatedUserId = :relatedUserId")
    ChatThread queryThread(long threadId, int isVisible, long relatedUserId);

    @Insert
    long insertThread(ChatThread thread);
}
