/*
 * Builds one single-line white TextView per user, each filling the flipper and showing a small
 * avatar icon at its start, and lets ViewFlipper show them one at a time. Each flip slides the
 * current line up out of view while the next one slides up from below. Setting new data stops the
 * flipping and replaces all lines, and flipping restarts only when there are at least two.
 */
package com.qk.scratch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qk.scratch.R;
import com.qk.scratch.bean.User;

import java.util.List;

/**
 * One-line marquee of winners: each line shows an avatar icon and "name won N"; the lines move
 * up one after another every three seconds.
 */
public class TextBannerView extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // Values are relative to the view's own height: the new line enters from one height below
        // and the old one leaves to one height above.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * Replaces the lines with one per user.
     *
     * @param iconSizeDp size of the avatar icon, in dp
     * @param gravity    horizontal gravity of each line (e.g. Gravity.LEFT, 3)
     */
    public void setDatasWithDrawableIcon(List<User> users, int iconSizeDp, int gravity) {
        stopFlipping();
        removeAllViews();
        if (users == null || users.isEmpty()) {
            return;
        }
        // dp to pixels, e.g. 20 dp at density 3 gives a 60 px icon and a 20 px gap to the text.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSizeDp,
                getResources().getDisplayMetrics());
        for (User user : users) {
            TextView textView = new TextView(getContext());
            textView.setSingleLine(true);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Vertical centring is added to whatever horizontal gravity is passed in.
            textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
            textView.setText(getContext().getString(R.string.banner_winner_text, user.getName(),
                    user.getAddToken()));
            Drawable icon = getResources().getDrawable(R.drawable.avatar_icon, null);
            if (icon != null) {
                // setCompoundDrawables draws with the bounds set here, so the icon is scaled to
                // iconSize by iconSize pixels.
                icon.setBounds(0, 0, iconSize, iconSize);
                textView.setCompoundDrawables(icon, null, null, null);
                textView.setCompoundDrawablePadding(iconSize / 3);
            }
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A single line stays in place rather than sliding out and back in.
        if (users.size() > 1) {
            startFlipping();
        }
    }
}
