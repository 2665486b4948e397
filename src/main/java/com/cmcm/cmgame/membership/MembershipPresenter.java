package com.cmcm.cmgame.membership;

/**
 * A host's own membership loader. When the host gives one, it replaces MemberManager's request.
 */
public interface MembershipPresenter {
    void load();
}
