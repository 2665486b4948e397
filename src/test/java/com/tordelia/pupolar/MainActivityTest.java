/*
 * Clicks the buttons of MainActivity's debug menu under Robolectric and checks, through the
 * activity shadow's queue of started intents, which screen each button opens. The page buttons
 * must name their target activity, and the remaining buttons must start nothing.
 */
package com.tordelia.pupolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.battle.BattleActivity;
import com.tordelia.pupolar.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the class name of the activity the click started, or null when it started none. The
     * shadow hands back started intents one at a time, so each call reads only what was queued
     * after the earlier calls took theirs.
     */
    private static String clickAndNext(MainActivity menu, int id) {
        menu.findViewById(id).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenMainScreenLoginAndBattle() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(GameMainActivity.class.getName(), clickAndNext(menu, R.id.homePage));
        assertEquals(LoginActivity.class.getName(), clickAndNext(menu, R.id.loginPage));
        assertEquals(BattleActivity.class.getName(), clickAndNext(menu, R.id.jsBridge));
        assertEquals(GameMainActivity.class.getName(), clickAndNext(menu, R.id.startPage));
    }

    @Test
    public void buttonsWithoutAPageOpenNothing() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.paopaolong, R.id.sdk_test, R.id.db_test, R.id.IM, R.id.roomDB}) {
            assertNull(clickAndNext(menu, id));
        }
    }
}
