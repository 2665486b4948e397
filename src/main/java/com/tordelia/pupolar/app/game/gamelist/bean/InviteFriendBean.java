/*
 * Invite-friend card of type 1 with no fields beyond the type.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

public class InviteFriendBean extends BaseCardBean {
    public InviteFriendBean() {
        super(1);
    }
}
