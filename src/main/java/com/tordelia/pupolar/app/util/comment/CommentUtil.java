package com.tordelia.pupolar.app.util.comment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tordelia.pupolar.app.me.FeedbackActivity;
import com.tordelia.pupolar.app.util.feedback.FeedbackHelper;

/**
 * Where a rating goes: a low rating to the in-app feedback page, a high one to the store page.
 */
public class CommentUtil {

    /** True when the feedback page can be opened. */
    public static boolean canSendComment(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public static void sendComment(Activity activity, String subject) {
        FeedbackHelper.sendFeedback(activity, subject);
    }

    /** Opens the app's page in the market app; without one nothing opens. */
    public static void rate(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
