package com.tordelia.pupolar.social.dao;

import androidx.room.Dao;

/**
 * DAO of the UserLoginedTb table. SocialDatabase hands it out as its ReplaceDao, whose single
 * insert it carries.
 */
@Dao
public interface UserLoginedDao extends ReplaceDao {
}
