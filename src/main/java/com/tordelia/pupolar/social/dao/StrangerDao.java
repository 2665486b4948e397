package com.tordelia.pupolar.social.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.StrangerRecord;

import java.util.List;

/**
 * Stranger marks (`Stranger`). StrangerRecord.threadId is stored in the `userId` column; a row with
 * isStranger 0 marks that user as a stranger to the account.
 */
@Dao
public interface StrangerDao {

    @Insert
    long insert(StrangerRecord record);

    @Query("select * from Stranger where relatedUserId = :relatedUserId and isStranger = :isStranger")
    List<StrangerRecord> queryStrangers(long relatedUserId, int isStranger);

    /**
     * Emits the list again whenever the Stranger table changes.
     */
    @Query("select * from Stranger where relatedUserId = :relatedUserId and isStranger = :isStranger")
    LiveData<List<StrangerRecord>> queryStrangers(int relatedUserId, int isStranger);

    /**
     * Sets the flag of the user's rows, which takes them off the stranger list (isStranger 0).
     */
    @Query("update Stranger set isStranger = :isStranger where userId = :userId and relatedUserId = :relatedUserId")
    void deleteStranger(long userId, long relatedUserId, int isStranger);

    /**
     * The user's row with this flag, or null.
     */
    @Query("select * from Stranger where userId = :userId and relatedUserId = :relatedUserId and isStranger = :isStranger")
    StrangerRecord queryFriendRequest(long userId, long relatedUserId, int isStranger);
}
