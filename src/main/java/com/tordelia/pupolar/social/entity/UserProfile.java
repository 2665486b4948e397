/*
 * Room table of user profiles keyed by accountId, the parent column that several other tables
 * reference through cascading foreign keys. createTime defaults to the moment the object is
 * created, in milliseconds.
 */
package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(indices = {@Index("accountId")})
public class UserProfile implements Serializable {
    @PrimaryKey
    public long accountId;

    public String nickName;
    public String headImgUrl;
    public int sex;
    public int age;
    public String region;
    public String birthday;
    public int constellation;

    public long createTime = System.currentTimeMillis();
    public int personLike;
    public String personSign;
    public String personVoice;

    public String headerBanner;

    // Ignore keeps unsavedFlag out of the table, so it lives only on the in-memory object and is
    // never restored when a row is read back.
    @Ignore
    public int unsavedFlag;

    // Prints under the label User and leaves out unsavedFlag.
    @Override
    public String toString() {
        return "User{" +
                "accountId=" + accountId +
                ", nickName='" + nickName + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                ", region='" + region + '\'' +
                ", birthday='" + birthday + '\'' +
                ", constellation=" + constellation +
                ", createTime=" + createTime +
                ", personLike=" + personLike +
                ", personSign=" + personSign +
                ", personVoice=" + personVoice +
                ", headerBanner=" + headerBanner +
                '}';
    }
}
