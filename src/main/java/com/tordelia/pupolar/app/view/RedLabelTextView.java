package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small red badge with white text (an unread count).
 */
public class RedLabelTextView extends AppCompatTextView {

    public RedLabelTextView(Context context) {
        this(context, null);
    }

    public RedLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FFFF4D4F"));
        bg.setCornerRadius(DimensionUtils.dpToPx(context, 9f));
        setBackground(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setMinWidth(DimensionUtils.dpToPx(context, 18f));
        setMinHeight(DimensionUtils.dpToPx(context, 18f));
        int pad = DimensionUtils.dpToPx(context, 4f);
        setPadding(pad, 0, pad, 0);
    }
}
