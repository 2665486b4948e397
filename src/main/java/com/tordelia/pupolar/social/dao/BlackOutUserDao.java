/*
 * Declares the Room data-access contract for the BlackOutUser table. Callers can look up one row
 * by its userId and relatedUserId pair, optionally filtered by its isInBlacklist flag. They can
 * also insert a row while ignoring conflicts, or set the flag for a pair in place.
 */
package com.tordelia.pupolar.social.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.UserBlacklist;

@Dao
public interface BlackOutUserDao {

    @Query("select * from BlackOutUser where userId = :userId and relatedUserId = :releatedUserId")
    UserBlacklist queryFriendState(long userId, long releatedUserId);

    /**
     * With IGNORE, a conflicting insert leaves the stored row untouched and returns -1 instead of
     * throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(UserBlacklist friendRequest);

    @Query("select * from BlackOutUser where relatedUserId = :releatedUserId and userId = :userId and isInBlacklist = :isInBlacklist")
    UserBlacklist queryBlacklist(long userId, long releatedUserId, int isInBlacklist);

    @Query("update BlackOutUser set isInBlacklist = :isInBlackList where userId = :userId and relatedUserId = :releatedUserId")
    void updateFriendState(long userId, int isInBlackList, long releatedUserId);
}
