package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.tordelia.pupolar.social.entity.base.BaseEntity;

@Entity(indices = {@Index("userId"), @Index(value = {"userId", "relatedUserId", "isStranger"})},
        foreignKeys = @ForeignKey(entity = UserProfile.class, parentColumns = "accountId", childColumns = "userId",
                onDelete = ForeignKey.CASCADE))

public class StrangerRecord extends BaseEntity {
    @PrimaryKey(autoGenerate = true)
    public int rowId;
    public long threadId;
    public int isStranger = 0;
}
