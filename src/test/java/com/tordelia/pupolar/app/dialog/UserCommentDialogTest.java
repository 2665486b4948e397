/*
 * Checks the rating dialog over a MainActivity. setUp opens it with two callbacks that append
 * "submit" and "dismiss" to a list. Each test taps stars, confirm or cancel, then checks the
 * activity started and the list. The expected lists show submit is heard before dismiss, and
 * dismiss only after the main looper is idled.
 */
package com.tordelia.pupolar.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.MainActivity;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.me.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rating dialog: stars, and where a low or a high rating goes. */
@RunWith(RobolectricTestRunner.class)
public class UserCommentDialogTest {
    private Activity activity;
    /**
     * JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();
    private Dialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCommentDialog.show(activity, () -> heard.add("submit"), d -> heard.add("dismiss"));
        // The dialog just shown by show is the latest one, so it is read back here.
        dialog = ShadowDialog.getLatestDialog();
    }

    private String tips() {
        // Reads the tip text under the stars, which switches between the like and dislike strings.
        return ((TextView) dialog.findViewById(R.id.user_comment_tips)).getText().toString();
    }

    @Test
    public void lowRatingGoesToTheFeedbackPage() {
        // it opens at five stars
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.user_comment_egg).getVisibility());
        assertEquals(activity.getString(R.string.user_comment_tips_like), tips());

        dialog.findViewById(R.id.star_2).performClick();
        // The tapped star is on and the one above it is off, so stars are lit up to the tapped
        // one.
        assertTrue(dialog.findViewById(R.id.star_2).isActivated());
        assertFalse(dialog.findViewById(R.id.star_3).isActivated());
        // The egg is visible at the opening five stars but hidden at two.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.user_comment_egg).getVisibility());
        assertEquals(activity.getString(R.string.user_comment_tips_dislike), tips());

        dialog.findViewById(R.id.user_comment_confirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        // The subject is the app name followed directly by the comment string, with no separator.
        assertEquals(activity.getString(R.string.app_name) + activity.getString(R.string.user_comment), next.getStringExtra("subject"));
        assertFalse(dialog.isShowing());
        // Idling the main looper lets the dismiss callback run before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("submit", "dismiss"), heard);
    }

    @Test
    public void fourStarsGoToTheStorePage() {
        dialog.findViewById(R.id.star_4).performClick();
        // Four stars already counts as a like, the same tip as five.
        assertEquals(activity.getString(R.string.user_comment_tips_like), tips());
        dialog.findViewById(R.id.user_comment_confirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), next.getDataString());
    }

    @Test
    public void cancelClosesWithoutRating() {
        dialog.findViewById(R.id.user_comment_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Only dismiss is heard: cancel never calls the submit callback.
        assertEquals(List.of("dismiss"), heard);
    }
}
