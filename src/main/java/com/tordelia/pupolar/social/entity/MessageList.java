package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.tordelia.pupolar.social.entity.base.BaseEntity;

@Entity(indices = @Index("msgThreadId"))
public class MessageList extends BaseEntity {
    @PrimaryKey(autoGenerate = true)
    public int rowId;
    public long msgThreadId;

    /**
     * Prints rowId under the label id, plus relatedUserId and createTime, which are inherited from
     * BaseEntity.
     */
    @Override
    public String toString() {
        return "MessageList{" +
                "id=" + rowId +
                ", msgThreadId=" + msgThreadId +
                ", relatedUserId=" + relatedUserId +
                ", createTime=" + createTime +
                '}';
    }
}
