/*
 * Shows a progress dialog in one of two layouts: style 1 is a horizontal bar with count and
 * percent text, and any other style is a spinner with a message. Setters called before onCreate
 * store their values in pending fields, and onCreate replays them once the view is inflated. In
 * style 1, progress changes go through a Handler created in onCreate, and its messages also
 * refresh the count and percent text. setProgressStyle must be called before the dialog is first
 * shown, because onCreate reads the style once to pick the layout.
 */
package com.tordelia.pupolar.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;

import java.text.NumberFormat;

public class ProgressAlertDialog extends AlertDialog {

    private ProgressView progressView;
    private Context context;
    private TextView percentView;
    public TextView numberView;
    private TextView messageView;
    private LinearLayout bottomLayout;
    private TextView cancelView;
    /**
     * Count text pattern: progress 3 and max 5 give "3/ 5", because %2d pads to two characters.
     */
    private String format;
    private NumberFormat percentFormat;
    private int style = 0;
    private Handler handler;
    private int pendingMax;
    private int pendingProgress;
    private int pendingSecondary;
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private Drawable pendingProgressDrawable;
    private Drawable pendingSecondaryDrawable;
    private CharSequence pendingMessage;
    private boolean hasAnimation;
    private boolean shown;

    public ProgressAlertDialog(Context context) {
        super(context);
        this.context = context;
        initFormat();
    }

    private void initFormat() {
        format = "%1d/%2d";
        // Percent format with no decimals that follows the default locale; 0.25 formats as 25% in
        // an English locale.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.photo_select_dialog_bg);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        // Style 1 uses the display width minus 32dp. Other styles use half the display width, for
        // example 540 px on a 1080 px display.
        params.width = style == 1 ? windowWidth
                - ScreenUtil.dpToPx(context, 32.0F): windowWidth / 2;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // With CENTER gravity, y shifts the dialog 8dp vertically away from the center.
        params.y = ScreenUtil.dpToPx(context, 8.0F);  //设置Y坐标
        window.setAttributes(params); // 设置生效
        window.setGravity(Gravity.CENTER); // 设置对话框位置
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if(style == 1) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A what of 1 sets progress and 2 sets secondary progress. Any other value,
                    // such as the 0 from requestUpdate, only refreshes the text below.
                    switch(msg.what) {
                        case 1:
                            progressView.setProgress(msg.arg1);
                            break;
                        case 2:
                            progressView.setSecondaryProgress(msg.arg1);
                            break;
                    }
                    int progress = progressView.getProgress();
                    int max = progressView.getMax();
                    if(format != null) {
                        String formatString = format;
                        numberView.setText(String.format(formatString, progress, max));
                    } else {
                        numberView.setText("");
                    }
                    if(percentFormat != null) {
                        // Fraction for the percent text: progress 30 of max 120 gives 0.25, shown
                        // in bold as 25%.
                        double percent = (double)progress / (double)max;
                        SpannableString tmp = new SpannableString(percentFormat.format(percent));
                        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentView.setText(tmp);
                    } else {
                        percentView.setText("");
                    }
                }
            };
            View view = inflater.inflate(R.layout.progress_dialog_horizontal, null);
            progressView = (ProgressView) view.findViewById(R.id.progress);
            numberView = (TextView) view.findViewById(R.id.progress_number);
            percentView = (TextView) view.findViewById(R.id.progress_percent);
            bottomLayout = (LinearLayout) view.findViewById(R.id.progress_bottom_layout);
            cancelView = (TextView) view.findViewById(R.id.progress_cancel);
            // This layout uses type 0 with animation off; the spinner branch below uses type 1 and
            // starts loading at once.
            progressView.setType(0);
            progressView.setHasAnimation(false);
            setView(view);
        } else {
            View view = inflater.inflate(R.layout.progress_dialog_spinner, null);
            progressView = (ProgressView) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
            progressView.setType(1);
            setView(view);
            progressView.startLoading();
        }

        //after setView done
        if(pendingMax > 0) {
            // progressView is now set, so each replayed setter applies its value instead of
            // storing it again. Only positive numbers are replayed, so a pending value of 0 or
            // less is dropped.
            setMax(pendingMax);
        }
        if(pendingProgress > 0) {
            // In style 1 this posts a message. In other styles handler is null, so the value just
            // goes back into pendingProgress.
            setProgress(pendingProgress);
        }
        if(pendingSecondary > 0) {
            setSecondaryProgress(pendingSecondary);
        }
        if(pendingIncrement > 0) {
            // The pending increment is the sum of every call made before creation; for example,
            // two calls of 5 add 10 here.
            incrementProgressBy(pendingIncrement);
        }
        if(pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if(pendingProgressDrawable != null) {
            setProgressDrawable(pendingProgressDrawable);
        }
        if(pendingSecondaryDrawable != null) {
            setSecondaryProgressDrawable(pendingSecondaryDrawable);
        }
        if(pendingMessage != null) {
            setMessage(pendingMessage);
        }
        setHasAnimation(hasAnimation);
        requestUpdate();
        // super.onCreate runs last, after setView, so AlertDialog installs the inflated view.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Goes through the handler once onCreate has created it. At other times the value is kept
     * in pendingProgress, which only onCreate applies.
     */
    public void setProgress(int value) {
        if(handler != null) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = value;
            handler.sendMessage(msg);
            requestUpdate();
        } else {
            pendingProgress = value;
        }
    }

    /**
     * Goes through the handler, and only style 1 creates a handler. Otherwise the value is kept
     * in pendingSecondary.
     */
    public void setSecondaryProgress(int value) {
        if(handler != null) {
            Message msg = handler.obtainMessage(2);
            msg.arg1 = value;
            handler.sendMessage(msg);
            requestUpdate();
        } else {
            pendingSecondary = value;
        }
    }

    /**
     * Sets the bar maximum directly once the view exists. Before that, only the last value is kept
     * for onCreate.
     */
    public void setMax(int max) {
        if(progressView != null) {
            progressView.setMax(max);
            requestUpdate();
        } else {
            pendingMax = max;
        }
    }

    /**
     * Reads and writes progressView at once, bypassing the handler. Before creation, the diffs add
     * up in pendingIncrement.
     */
    public void incrementProgressBy(int diff) {
        if (progressView != null) {
            progressView.setProgress(progressView.getProgress() + diff);
            requestUpdate();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressView != null) {
            progressView.setSecondaryProgress(
                    progressView.getSecondaryProgress() + diff);
            requestUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressView != null) {
            Logger2.debug("ProgressDialog", "mProgress != null");
        } else {
            pendingProgressDrawable = d;
        }
    }

    public void setSecondaryProgressDrawable(Drawable d) {
        if (progressView != null) {
            Logger2.debug("ProgressDialog", "mProgress != null");
        } else {
            pendingSecondaryDrawable = d;
        }
    }

    /**
     * onCreate reads this to choose the layout; show, setMessage and requestUpdate read it each
     * time they run.
     */
    public void setProgressStyle(int style) {
        this.style = style;
    }

    public void setHasAnimation(boolean value) {
        if(progressView != null) {
            Logger2.debug("ProgressDialog", "mProgress != null");
        } else {
            hasAnimation = value;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Style 1 sets AlertDialog's own message, and other styles write into the spinner layout's
        // message view. Before creation the text is kept for onCreate.
        if(progressView != null) {
            if(style == 1) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }

    /**
     * Queues a what-0 message only when none is already waiting, so a burst of updates collapses
     * into one text refresh. Outside style 1 this does nothing.
     */
    private void requestUpdate() {
        if(style == 1) {
            if(null != handler && !handler.hasMessages(0)) {
                handler.sendEmptyMessage(0);
            }
        }
    }

}
