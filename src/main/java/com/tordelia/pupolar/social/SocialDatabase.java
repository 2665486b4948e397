/*
 * Declares the Room database that holds social data. The listed entity classes become its tables,
 * and the schema version is 6. Room generates the concrete subclass at build time, and each
 * abstract no-argument method becomes an accessor that returns Room's implementation of its DAO
 * type. SocialDatabaseHolder builds this class and attaches the migrations that bring older files
 * up to version 6.
 */
package com.tordelia.pupolar.social;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.tordelia.pupolar.social.dao.BlackOutUserDao;
import com.tordelia.pupolar.social.dao.FriendDao;
import com.tordelia.pupolar.social.dao.LikeDao;
import com.tordelia.pupolar.social.dao.MessageListDao;
import com.tordelia.pupolar.social.dao.MessageThreadDao;
import com.tordelia.pupolar.social.dao.ReplaceDao;
import com.tordelia.pupolar.social.dao.SocialMessageDao;
import com.tordelia.pupolar.social.dao.StrangerDao;
import com.tordelia.pupolar.social.dao.ThreadBindUserDao;
import com.tordelia.pupolar.social.dao.UnreadCountDao;
import com.tordelia.pupolar.social.dao.UserDao;
import com.tordelia.pupolar.social.dao.UserRelationDao;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.MessageList;
import com.tordelia.pupolar.social.entity.ChatThread;
import com.tordelia.pupolar.social.entity.ThreadMember;
import com.tordelia.pupolar.social.entity.SocialMessage;
import com.tordelia.pupolar.social.entity.StrangerRecord;
import com.tordelia.pupolar.social.entity.UserProfile;
import com.tordelia.pupolar.social.entity.ProfileVisit;
import com.tordelia.pupolar.social.entity.UserLoginedTb;
import com.tordelia.pupolar.social.entity.UserRelationUserLoginedTb;
import com.tordelia.pupolar.social.entity.UserBlacklist;

/**
 * Raising version requires a new Migration in SocialDatabaseHolder that ends at the new number.
 * Without one, Room throws when it opens a file at the older version.
 */
@Database(entities = {UserProfile.class, FriendRequest.class, SocialMessage.class, MessageList.class,
        ChatThread.class, ThreadMember.class, UserLoginedTb.class, UserRelationUserLoginedTb.class, StrangerRecord.class, ProfileVisit.class, UserBlacklist.class}
        , version = 6)
public abstract class SocialDatabase extends RoomDatabase
{
    // Which DAO each accessor yields follows from its return type: this one returns the UserDao,
    // and getUserDao below returns the FriendDao. Callers must pick the accessor by the type they
    // need.
    public abstract UserDao getFriendDao();

    public abstract FriendDao getUserDao();

    public abstract SocialMessageDao getStrangerDao();

    public abstract MessageListDao getBlackOutUserDao();

    public abstract MessageThreadDao getUserLikeDao();

    public abstract ThreadBindUserDao getFriendApplyDao();

    public abstract UnreadCountDao getGroupDao();

    public abstract ReplaceDao getConversationDao();

    public abstract UserRelationDao getNotificationDao();

    public abstract StrangerDao getMessageDao();

    public abstract LikeDao getProfileDao();

    public abstract BlackOutUserDao getSettingsDao();

}
