/*
 * Room table of chat messages keyed by a string msgId, which is built when each object is created
 * from the current time and a random number. msgFromUserId must match a UserProfile accountId, and
 * deleting that profile deletes its messages. Indexes cover sender, receiver and relatedUserId
 * together, plus msgId and msgThreadId on their own.
 */
package com.tordelia.pupolar.social.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.tordelia.pupolar.social.entity.base.BaseEntity;

import java.security.SecureRandom;

@Entity(indices = {@Index(value = {"msgFromUserId", "msgToUserId", "relatedUserId"}), @Index("msgId"), @Index("msgThreadId")},
        foreignKeys = @ForeignKey(entity = UserProfile.class, parentColumns = "accountId", childColumns = "msgFromUserId",
                onDelete = ForeignKey.CASCADE))

public class SocialMessage extends BaseEntity {

    // The initializer runs for every new object, so an id already exists before insert, and
    // NonNull keeps the primary key from being null.
    @NonNull
    @PrimaryKey
    public String msgId = generateMessageId();

    public int msgType;
    public String msgTxtContent;
    public String msgFilePath;
    public String msgImgThumbPath;

    public long msgFromUserId;
    public long msgToUserId;

    @ColumnInfo
    public long msgThreadId;

    public int msgIsReaded;

    public int msgSendStatus = 4;

    /**
     * Generates a message id from the current time and a random number.
     *
     * @return a newly generated id value
     */
    public static String generateMessageId() {
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646. For example, a time of 1234567890123
        // with random 42 gives "1234567890123#42", so two ids made in the same millisecond are
        // equal only if their random parts match.
        SecureRandom mRand = new SecureRandom();
        long rand = (long) mRand.nextInt(Integer.MAX_VALUE);
        long id = System.currentTimeMillis();
        return String.valueOf(id) + "#" + String.valueOf(rand);
    }

    @Override
    public String toString() {
        return "SocialMessage{" +
                "msgId='" + msgId + '\'' +
                ", msgType=" + msgType +
                ", msgTxtContent='" + msgTxtContent + '\'' +
                ", msgFilePath='" + msgFilePath + '\'' +
                ", msgImgThumbPath='" + msgImgThumbPath + '\'' +
                ", msgFromUserId=" + msgFromUserId +
                ", msgToUserId=" + msgToUserId +
                ", msgThreadId=" + msgThreadId +
                ", msgIsReaded=" + msgIsReaded +
                ", msgSendStatus=" + msgSendStatus +
                ", relatedUserId=" + relatedUserId +
                ", createTime=" + createTime +
                '}';
    }
}
