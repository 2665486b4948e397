// Part of the ad SDK stand-in: the full-screen player of the placeholder video ads. It shows the
// placeholder with a close mark; tapping the ad is a click on the video bar.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class VideoAdDialog {

    interface Events {
        void onShow();

        void onBarClick();

        void onClose();
    }

    private VideoAdDialog() {
    }

    /**
     * No video plays here: the placeholder stays until the dialog is dismissed, and any dismissal,
     * including the back key, counts as the end, where the SDK's player shows the ad's actual
     * video.
     */
    static Dialog show(Activity activity, final Events events) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        View adView = new PlaceholderAd.AdView(activity, 0, 0);
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        close.setPadding(32, 16, 32, 16);
        close.setContentDescription("close");
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onBarClick();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                events.onClose();
            }
        });
        dialog.show();
        events.onShow();
        return dialog;
    }
}
