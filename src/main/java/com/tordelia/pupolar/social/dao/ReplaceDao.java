/*
 * Inserts a UserLoginedTb row; on a constraint conflict IGNORE skips it and -1 is returned instead
 * of a row id.
 */
package com.tordelia.pupolar.social.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.tordelia.pupolar.social.entity.UserLoginedTb;

@Dao
public interface ReplaceDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertLoginRecord(UserLoginedTb record);
}
