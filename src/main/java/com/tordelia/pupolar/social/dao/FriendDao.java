/*
 * Declares Room access to the Friends table. It offers batch insert, single-row lookups by the
 * userId and relatedUserId pair, and updates either by whole entity or by pair. It also provides
 * delete by pair and list queries keyed on relatedUserId, one of which is observable through
 * LiveData.
 */
package com.tordelia.pupolar.social.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.tordelia.pupolar.social.entity.FriendRequest;

import java.util.List;

@Dao
public interface FriendDao {

    /**
     * Uses the default ABORT conflict rule, so a clashing row makes the call throw; on success it
     * returns one row id per list element, in list order.
     */
    @Insert
    long[] insertRelations(List<FriendRequest> friendRequests);

    @Query("select * from friends where relatedUserId= :releatedUserId and userId = :userId")
    FriendRequest queryFriendRequest(long userId, long releatedUserId);

    /**
     * Matches on the same pair as queryFriendRequest; only the placeholder order in the SQL
     * differs.
     */
    @Query("select * from Friends where  Friends.userId =  :userId and Friends.relatedUserId = :relatedUserId")
    FriendRequest findByUserIdAndRelatedUserId(long userId, long relatedUserId);

    @Update
    void updateFriendRequest(FriendRequest friendRequest);

    @Query("delete from friends where userId = :userId and relatedUserId = :relatedUserId")
    void deleteByUserIdAndRelatedUserId(long userId, long relatedUserId);

    /**
     * Overwrites both flags for the pair in one statement; a pair with no row changes nothing.
     */
    @Query("update Friends set isAgreed = :isAgreed ,isReadedFriendApply =:isReadedFriendApply where  userId = :userId and relatedUserId = :relatedUserId")
    void updateFriendRequest(long userId, long relatedUserId,
                                 int isAgreed, int isReadedFriendApply);

    /**
     * Selects rows whose isAgreed is 0, while queryPendingRequests below filters on
     * isReadedFriendApply instead.
     */
    @Query("select * from friends where relatedUserId = :releatedUserId and isAgreed = 0")
    List<FriendRequest> queryFriendRequests(long releatedUserId);

    /**
     * Returns a LiveData that re-runs the query whenever the friends table changes.
     */
    @Query("select * from friends where relatedUserId = :releatedUserId")
    LiveData<List<FriendRequest>> queryFriendList(long releatedUserId);

    @Query("select * from friends where relatedUserId = :releatedUserId and isReadedFriendApply = 0")
    List<FriendRequest> queryPendingRequests(long releatedUserId);

    @Query("select * from friends where relatedUserId = :releatedUserId")
    List<FriendRequest> queryRequests(long releatedUserId);

}
