package com.tordelia.pupolar.social.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * This entity has no foreign keys or indices, so visits stay after a profile is deleted.
 */
@Entity
public class ProfileVisit {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long accountId;
    public long relatedAccountId;
    public int status;
}
