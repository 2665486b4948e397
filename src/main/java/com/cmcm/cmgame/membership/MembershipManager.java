package com.cmcm.cmgame.membership;

import com.cmcm.cmgame.membership.bean.MemberInfoRes;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners told about new membership info.
 */
public class MembershipManager {
    private static final CopyOnWriteArrayList<MembershipListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(MembershipListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    static void notifyMemberInfo(MemberInfoRes info) {
        for (MembershipListener listener : listeners) {
            listener.onMemberInfoUpdated(info);
        }
    }

    public interface MembershipListener {
        default void onMemberInfoUpdated(MemberInfoRes info) {
        }
    }
}
