/*
 * Room operations on UserLike rows held as ProfileVisit: insert one, set isLike to 1 for a loginId
 * and userId pair, and read that pair's row.
 */
package com.tordelia.pupolar.social.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.ProfileVisit;

@Dao
public interface LikeDao {

    @Insert
    long insertLike(ProfileVisit like);

    @Query("update UserLike set isLike = 1 where  loginId = :loginId and userId = :userId")
    void markLiked(long loginId, long userId);

    @Query("select * from UserLike where loginId = :loginId and userId = :userId")
    ProfileVisit findLike(long loginId, long userId);

}
