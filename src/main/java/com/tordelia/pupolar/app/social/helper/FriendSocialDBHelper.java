/*
 * Saves lists of user profiles as relation rows tied to the current account. The two public
 * methods differ only in the flag pair they write: 1,1 in insertFriends and 0,0 in applyFriends.
 * Each method first stores every profile through SocialDBHelper.saveUserInfoToDB and builds one
 * record per profile. It then splits the records: pairs the user DAO already holds are updated one
 * by one, and the rest go in a single batch insert. Every loop step reads ProfileUtil's current
 * profile, so one must be set for the whole call.
 */
package com.tordelia.pupolar.app.social.helper;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.util.RecordFactory;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendSocialDBHelper {

    /**
     * Created lazily on first use; getInstance is synchronized so two concurrent first calls
     * cannot build two helpers.
     */
    private static FriendSocialDBHelper instance;
    private ProfileUtil userManager;
    private SocialDatabase database;

    /**
     * The profile utility and database are resolved once from the application context and reused
     * by both methods.
     */
    private FriendSocialDBHelper() {
        userManager = ProfileUtil.getInstance(AppContext.application);
        database = SocialDatabaseHolder.getInstance(AppContext.application);
    }

    public static synchronized FriendSocialDBHelper getInstance() {
        if (instance == null) {
            instance = new FriendSocialDBHelper();
        }
        return instance;
    }

    public void insertFriends(List<UserProfile> friends){
        // A null or empty list writes nothing: no profile, no relation record.
        if (friends != null && friends.size() > 0){
            // 写入数据库
            List<FriendRequest> associationList = new ArrayList<>();
            for(UserProfile user : friends){
                // Passing false means a profile row that already exists is left as stored, because
                // saveUserInfoToDB only updates when its insert fails and this flag is true.
                SocialDBHelper.getInstance().saveUserInfoToDB(user, false);
                associationList.add(RecordFactory.createRecord(user.accountId, userManager.getCurrentProfile().getAccountId(), 1, 1));
            }
            Iterator<FriendRequest> iterator = associationList.iterator();
            List<FriendRequest> delayUpdateAssociations = new ArrayList<>();
            // Iterator.remove moves already-stored records out of the insert batch while looping;
            // removing through the list itself would raise ConcurrentModificationException.
            while (iterator.hasNext()){
                FriendRequest association = iterator.next();
                FriendRequest query = database.getUserDao().findByUserIdAndRelatedUserId(association.threadId, association.relatedUserId);
                if (query != null){
                    delayUpdateAssociations.add(association);
                    iterator.remove();
                }
            }
            // The batch insert is skipped when every record already existed.
            if (associationList.size() > 0){
                database.getUserDao().insertRelations(associationList);
            }
            // Example: three profiles with one pair already stored gives two rows in the batch
            // insert above and one flag update here.
            for(FriendRequest r : delayUpdateAssociations){
                Logger2.info("FriendSocialDBHelper", "insertFriends friends update = " + r.threadId);
                SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().updateFriendRequest(r.threadId, userManager.getCurrentProfile().getAccountId(), 1, 1);
            }
        }
    }

    /**
     * Same flow as insertFriends but with flags 0,0, and it reports an event for each updated
     * record.
     */
    public void applyFriends(List<UserProfile> applyUsers){
        if (applyUsers != null && applyUsers.size() > 0){
            // 写入数据库
            List<FriendRequest> associationList = new ArrayList<>();
            for(UserProfile user : applyUsers){
                SocialDBHelper.getInstance().saveUserInfoToDB(user, false);
                associationList.add(RecordFactory.createRecord(user.accountId, userManager.getCurrentProfile().getAccountId(), 0, 0));
            }
            Iterator<FriendRequest> iterator = associationList.iterator();
            List<FriendRequest> delayUpdateAssociations = new ArrayList<>();
            while (iterator.hasNext()){
                FriendRequest association = iterator.next();
                FriendRequest query = database.getUserDao().findByUserIdAndRelatedUserId(association.threadId, association.relatedUserId);
                if (query != null){
                    delayUpdateAssociations.add(association);
                    iterator.remove();
                }
            }
            if (associationList.size() > 0){
                database.getUserDao().insertRelations(associationList);
            }
            for(FriendRequest r : delayUpdateAssociations){
                Logger2.info("FriendSocialDBHelper", "applyFriendsHandler friends update = " + r.threadId);
                SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().updateFriendRequest(r.threadId, userManager.getCurrentProfile().getAccountId(), 0, 0);
                // Reported once per record that already existed; records inserted in the batch
                // above report no event.
                EventReporter.reportEvent("receive_friend_apply");
            }
        }
    }
}
