package com.tordelia.pupolar.social.entity.base;

/**
 * Columns shared by the per-account social tables. relatedUserId is the account that owns the row
 * (the logged-in user), createTime is set from the clock when the object is built.
 */
public class BaseEntity {
    public long relatedUserId;
    public long createTime = System.currentTimeMillis();
}
