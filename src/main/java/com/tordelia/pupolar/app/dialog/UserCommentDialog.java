/*
 * Builds and shows a five-star rating dialog in which the five star views, the cancel button and
 * the confirm button all share one click listener. Clicking a star lights that star and every star
 * before it, then updates the emoji image, the bonus image and the tips text to match. Confirm
 * counts the lit stars and routes the result either to feedback or to rating through CommentUtil,
 * then dismisses the dialog and notifies the submit listener. The dialog opens with all five stars
 * lit, because the last star is clicked in code before the dialog is shown.
 */
package com.tordelia.pupolar.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.comment.CommentUtil;

import java.util.ArrayList;

/**
 * 用户评价弹窗
 */

public class UserCommentDialog {
    /**
     * Emoji images indexed by the clicked star's list position: 0 for one star through 4 for five
     * stars.
     */
    private static final int[] starResIds = new int[]{
                    R.drawable.user_comment_1_star,
                    R.drawable.user_comment_2_star,
                    R.drawable.user_comment_3_star,
                    R.drawable.user_comment_4_star,
                    R.drawable.user_comment_5_star
    };

    /**
     * Both listeners may be null; a null dismiss listener is simply not attached, and a null
     * submit listener is skipped on confirm.
     */
    public static void show(Activity activity, final OnCommentSubmitListener submitListener, DialogInterface.OnDismissListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_user_comment, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        // The order of this list matters: each star's position equals its rating minus one, and
        // the click handler finds that position with indexOf.
        final ArrayList<View> starViews = new ArrayList<>();
        starViews.add(view.findViewById(R.id.star_1));
        starViews.add(view.findViewById(R.id.star_2));
        starViews.add(view.findViewById(R.id.star_3));
        starViews.add(view.findViewById(R.id.star_4));
        starViews.add(view.findViewById(R.id.star_5));

        final ImageView emojiView = (ImageView)view.findViewById(R.id.user_comment_emoji);
        final ImageView eggView = (ImageView)view.findViewById(R.id.user_comment_egg);
        final TextView tipsView = (TextView)view.findViewById(R.id.user_comment_tips);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.user_comment_cancel) {
                    dialog.dismiss();
                } else if (id == R.id.user_comment_confirm) {
                    // The rating is the number of activated stars; for example, three lit stars
                    // give cnt 3.
                    int cnt = 0;
                    for (View view : starViews) {
                        if (view.isActivated()) {
                            ++cnt;
                        }
                    }
                    // Ratings of 1 to 3 go to feedback when CommentUtil allows it. Ratings of 4 or
                    // 5, or a low rating when feedback is not allowed, go to rate instead.
                    if (cnt < 4 && CommentUtil.canSendComment(activity)) {
                        String appName = activity.getString(R.string.app_name);
                        appName += activity.getString(R.string.user_comment);
                        CommentUtil.sendComment(activity, appName);
                    } else {
                        CommentUtil.rate(activity);
                    }

                    // Both branches dismiss the dialog and then call the submit listener.
                    dialog.dismiss();
                    OnCommentSubmitListener l = submitListener;
                    if (l != null) {
                        l.onSubmit();
                    }
                } else {
                    // 点击星星：点亮该星及其之前的星
                    int index = starViews.indexOf(v);
                    if (index >= 0) {
                        for (int i = 0;i < starViews.size();++i) {
                            // For example, clicking the third star gives index 2, so stars 0 to 2
                            // are activated and stars 3 and 4 are deactivated.
                            starViews.get(i).setActivated(i < index + 1);
                        }
                    }


                    emojiView.setImageResource(starResIds[index]);
                    // The bonus image appears only at five stars. The tips switch to the "like"
                    // text at 4 or 5 stars and to the "dislike" text below that.
                    eggView.setVisibility(index == 4 ? View.VISIBLE : View.INVISIBLE);
                    tipsView.setText(index >= 3 ? R.string.user_comment_tips_like : R.string.user_comment_tips_dislike);
                }
            }
        };

        for (View v : starViews) {
            v.setOnClickListener(clickListener);
        }

        // Simulates a click on the fifth star so the dialog opens at five stars with a matching
        // emoji, bonus image and tips. This call must come after the star listeners are attached
        // in the loop above.
        starViews.get(starViews.size() - 1).performClick();
        view.findViewById(R.id.user_comment_cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.user_comment_confirm).setOnClickListener(clickListener);

        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Touches outside the dialog do not close it, so a result normally comes from the cancel
        // or confirm button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public interface OnCommentSubmitListener {
        void onSubmit();
    }
}
