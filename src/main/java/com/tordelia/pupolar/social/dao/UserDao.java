package com.tordelia.pupolar.social.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.List;

/**
 * Profiles of every user the logged-in account has met, in the `User` table.
 */
@Dao
public interface UserDao {

    /**
     * A profile whose accountId is already stored is skipped, and the call returns -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertUser(UserProfile user);

    @Update
    int updateUser(UserProfile user);

    /**
     * Rows of other tables that point at this user are removed with it (ON DELETE CASCADE).
     */
    @Query("delete from user where accountId = :accountId")
    void deleteByUserId(long accountId);

    @Query("update User set personLike = personLike + 1 where  accountId = :accountId")
    void incrementPersonLike(long accountId);

    @Query("select * from User where accountId in(:accountIds)")
    List<UserProfile> queryUsers(List<Long> accountIds);

    @Query("select * from User where accountId =:accountId")
    UserProfile queryUser(Long accountId);

    @Query("select * from User where accountId =:accountId")
    LiveData<UserProfile> queryUserById(Long accountId);

    @Query("select * from user where headImgUrl isnull or headImgUrl = '' or nickName isnull or nickName = ''")
    List<UserProfile> findUsersWithoutProfile();
}
