/*
 * Room table of logged-in accounts keyed by accountId, with createTime set in milliseconds when
 * each object is created.
 */
package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = {@Index("accountId")})
public class UserLoginedTb {
    @PrimaryKey
    public long accountId;
    public long createTime = System.currentTimeMillis();
}
