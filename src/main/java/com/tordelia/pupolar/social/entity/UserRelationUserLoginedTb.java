/*
 * Room join table linking a UserProfile account to a UserLoginedTb account. Deleting either parent
 * deletes the link rows, and each foreign key column has its own index.
 */
package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = {@Index("userTbAccountId"), @Index("userLoginedTbAccountId")},
        foreignKeys = {
                @ForeignKey(entity = UserProfile.class,
                        parentColumns = "accountId",
                        childColumns = "userTbAccountId",
                        onDelete = ForeignKey.CASCADE),
                @ForeignKey(entity = UserLoginedTb.class,
                        parentColumns = "accountId",
                        childColumns = "userLoginedTbAccountId",
                        onDelete = ForeignKey.CASCADE),
        })
public class UserRelationUserLoginedTb {
    @PrimaryKey(autoGenerate = true)
    public int id;

    // Must match an existing UserProfile accountId while foreign keys are enforced.
    public long userTbAccountId;

    public long userLoginedTbAccountId;

    public long createTime = System.currentTimeMillis();
}
