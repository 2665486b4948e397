/*
 * Opens PersonProfileDialog over a MainActivity started after a guest login and reads the card
 * once the player's data has arrived or the card has closed. For a known player the card shows
 * name, address and formatted id; its add button sends one ADD_FRIEND_URL request with applyId
 * 10001 and stays disabled, also on a card reopened for the same player. The signed-in player's
 * own card hides the add button, and an id the server does not know closes the card.
 */
package com.tordelia.pupolar.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.MainActivity;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ApiUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile card a game screen opens for another player: the user, adding them, the user's own card and an unknown user. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileDialogTest {
    private AppHost host;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        AppHost.guestLogin();
        game = host.start(new Intent(AppHost.app(), MainActivity.class));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Opens the card and returns it once loaded: it polls up to 60 times in 50 ms steps, about 3
     * seconds, stopping when the name is filled or the dialog no longer shows, then settles 100 ms
     * more for the other views.
     */
    private Dialog open(long userId) throws Exception {
        PersonProfileDialog.showProfile(game, userId, null, 1, "Block Stack");
        // Read right after showProfile, so this relies on that call showing the dialog before it
        // returns.
        Dialog card = ShadowDialog.getLatestDialog();
        // until the player's data came back (the name is shown or the card closed)
        TextView name = card.findViewById(R.id.txt_name);
        for (int i = 0; i < 60 && card.isShowing() && name.getText().length() == 0; i++) {
            AppHost.settle(50);
        }
        AppHost.settle(100);
        return card;
    }

    @Test
    public void cardShowsThePlayerAndAddsThem() throws Exception {
        Dialog card = open(10001L);
        assertEquals("Luna", ((TextView) card.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Hangzhou", ((TextView) card.findViewById(R.id.txt_address)).getText().toString());
        assertEquals(game.getString(R.string.person_profile_id, "10001"), ((TextView) card.findViewById(R.id.txt_id)).getText().toString());
        View add = card.findViewById(R.id.txt_common_btn);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        // The button is disabled at once on click, before the server has received the request.
        assertFalse(add.isEnabled());
        // Waits up to 60 steps of 50 ms for the request to reach the server.
        for (int i = 0; i < 60 && host.server.received(ApiUrl.ADD_FRIEND_URL).isEmpty(); i++) {
            AppHost.settle(50);
        }
        AppHost.settle(100);
        // Exactly one request, even after the extra settle.
        assertEquals(1, host.server.received(ApiUrl.ADD_FRIEND_URL).size());
        assertEquals(10001L, host.server.received(ApiUrl.ADD_FRIEND_URL).get(0).payload.get("applyId").getAsLong());
        assertFalse(add.isEnabled());
        card.findViewById(R.id.img_close).performClick();
        assertFalse(card.isShowing());

        // the request was sent: a new card for the same player cannot send it again
        Dialog again = open(10001L);
        assertFalse(again.findViewById(R.id.txt_common_btn).isEnabled());
    }

    @Test
    public void ownCardHasNoAddButton() throws Exception {
        // The own id comes from the stored current profile, the account the guest login created.
        long self = ProfileUtil.getInstance(AppHost.app()).getCurrentProfile().getAccountId();
        Dialog card = open(self);
        assertTrue(card.isShowing());
        // GONE rather than INVISIBLE: the button takes no space on the own card.
        assertEquals(View.GONE, card.findViewById(R.id.txt_common_btn).getVisibility());
    }

    @Test
    public void unknownPlayerClosesTheCard() throws Exception {
        // An id with no player on the server; open returns as soon as the card stops showing.
        Dialog card = open(99999999L);
        assertFalse(card.isShowing());
    }
}
