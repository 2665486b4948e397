/*
 * Room table linking a user to a thread with a join time. userId must match a UserProfile
 * accountId, and rows go when that profile is deleted. Indexes cover threadId, userId with
 * threadId, and userId with relatedUserId.
 */
package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.tordelia.pupolar.social.entity.base.BaseEntity;

@Entity(
        indices = {@Index("threadId"), @Index(value = {"userId", "threadId"}), @Index(value = {"userId", "relatedUserId"})},
        foreignKeys = @ForeignKey(entity = UserProfile.class, parentColumns = "accountId", childColumns = "userId",
                onDelete = ForeignKey.CASCADE)
)
public class ThreadMember extends BaseEntity {
    @PrimaryKey(autoGenerate = true)
    public int rowId;
    public long threadId;
    public long joinTime;

}
