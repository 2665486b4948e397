/*
 * Keeps a process-wide list of (account, item) pairs that mark items for whichever profile is
 * current. Each add, contains and remove call reads the current profile's account id at call time
 * and pairs it with the given item id, so switching profiles changes which marks are seen.
 */
package com.tordelia.pupolar.app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;

public class IdPairCache {
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        IdPairCache.enabled = enabled;
    }

    private static boolean enabled;

    /**
     * synchronizedList makes each single add, contains or remove atomic across threads. Duplicates
     * are allowed and remove drops only one occurrence, so adding item 7 twice and removing it
     * once leaves containsEntry(7) true.
     */
    private static List<IdPair> entries = Collections.synchronizedList(new ArrayList<IdPair>());

    public static void addEntry(long itemId){
        long userId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();

        IdPair entry = new IdPair();
        entry.userId = userId;
        entry.itemId = itemId;

        entries.add(entry);
    }

    public static boolean containsEntry(long itemId){
        long userId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();

        IdPair entry = new IdPair();
        entry.userId = userId;
        entry.itemId = itemId;

        return entries.contains(entry);
    }

    public static void removeEntry(long itemId){
        long userId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();

        IdPair entry = new IdPair();
        entry.userId = userId;
        entry.itemId = itemId;

        entries.remove(entry);
    }

    private static class IdPair{
        public long userId;
        public long itemId;

        /**
         * Value equality on both ids lets contains and remove match a freshly built pair; hashCode
         * hashes the same two fields to stay consistent with equals.
         */
        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;
            if(obj == null || getClass() != obj.getClass()) return false;

            IdPair other = (IdPair)obj;
            if(this.userId != other.userId) return false;
            if(this.itemId != other.itemId) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(userId, itemId);
        }
    }
}
