package com.tordelia.pupolar.social.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.MessageList;

import java.util.List;

/**
 * Conversation list rows (`MessageList`): one row per thread that shows in the messages tab.
 */
@Dao
public interface MessageListDao {

    /**
     * Returns null when the account has no row for this thread.
     */
    @Query("select * from MessageList where msgThreadId = :msgThreadId and relatedUserId = :relatedUserId")
    MessageList queryMessageList(long msgThreadId, long relatedUserId);

    @Insert
    long insertMessageList(MessageList messageList);

    @Query("delete from MessageList where msgThreadId = :threadId and relatedUserId = :relatedUserId")
    int deleteByThreadId(long threadId, long relatedUserId);

    /**
     * Emits the account's rows again whenever the MessageList table changes.
     */
    @Query("select * from MessageList where relatedUserId = :relatedUserId")
    LiveData<List<MessageList>> queryMessageList(long relatedUserId);
}
