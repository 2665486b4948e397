package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.tordelia.pupolar.social.entity.base.BaseEntity;

/**
 * Rows are removed automatically when the UserProfile named by userId is deleted. Inserting needs
 * an existing profile while foreign keys are enforced.
 */
@Entity(indices = {@Index("userId"), @Index(value = {"userId", "relatedUserId", "isInBlacklist"})},
        foreignKeys = @ForeignKey(entity = UserProfile.class, parentColumns = "accountId", childColumns = "userId",
                onDelete = ForeignKey.CASCADE))
public class UserBlacklist extends BaseEntity {
    @PrimaryKey(autoGenerate = true)
    public int rowId;
    public long threadId;
    // New entries start with the flag at 0.
    public int isInBlacklist = 0;
}
