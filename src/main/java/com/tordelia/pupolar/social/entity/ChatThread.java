/*
 * Room table of chat threads, indexed on threadId together with relatedUserId, a column inherited
 * from BaseEntity; isVisible starts at 1 for each new object.
 */
package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.tordelia.pupolar.social.entity.base.BaseEntity;

@Entity(indices = @Index({"threadId", "relatedUserId"}))
public class ChatThread extends BaseEntity {
    @PrimaryKey(autoGenerate = true)
    public int rowId;
    public long threadId;
    public int isVisible = 1;
}
