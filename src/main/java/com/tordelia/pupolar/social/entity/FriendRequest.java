package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.tordelia.pupolar.social.entity.base.BaseEntity;

@Entity(indices = {@Index("userId"), @Index(value = {"userId", "relatedUserId", "isAgreed"})},
        foreignKeys = @ForeignKey(entity = UserProfile.class, parentColumns = "accountId", childColumns = "userId",
                onDelete = ForeignKey.CASCADE))
public class FriendRequest extends BaseEntity {
    @PrimaryKey(autoGenerate = true)
    public int rowId;
    public long threadId;
    // isAgreed and isRead both start at 0 for each new object.
    public int isAgreed = 0;
    public int isRead = 0;
}
