package com.tordelia.pupolar.app.util.feedback;

import android.app.Activity;
import android.content.Intent;

import com.tordelia.pupolar.app.me.FeedbackActivity;

/**
 * Opens the feedback page; the subject goes along as the extra "subject".
 */
public class FeedbackHelper {
    public static final String EXTRA_SUBJECT = "subject";

    public static void sendFeedback(Activity activity, String subject) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra(EXTRA_SUBJECT, subject);
        activity.startActivity(intent);
    }
}
