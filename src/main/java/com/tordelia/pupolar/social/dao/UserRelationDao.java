/*
 * Declares the Room access contract for links between a profile account and a logged-in account:
 * an insert that ignores conflicts and a lookup of one link by both account ids.
 */
package com.tordelia.pupolar.social.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tordelia.pupolar.social.entity.UserRelationUserLoginedTb;

@Dao
public interface UserRelationDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertRelation(UserRelationUserLoginedTb item);

    /**
     * Both named parameters must match for a row to be returned.
     */
    @Query("select * from userrelationuserloginedtb where :userTbAccountId = userrelationuserloginedtb.userTbAccountId and userrelationuserloginedtb.userLoginedTbAccountId = :userLoginedTbAccountId")
    UserRelationUserLoginedTb queryRelation(long userTbAccountId, long userLoginedTbAccountId);
}
