package com.tordelia.pupolar.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.common.util.DeviceIdUtils;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.welfare.Refreshable;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;

import java.util.Locale;

/**
 * Assorted helpers: locale, formatting of coin values, count animations, the batch (review) status
 * flag and small view and intent helpers.
 */
public class Utilities2 {
    private static final String KEY_BATCH_STATUS = "batch_status";
    private static final long COUNT_ANIM_DURATION = 1000L;

    public static String getSystemProperty(String key, String defValue) {
        return DeviceIdUtils.getSystemProperty(key, defValue);
    }

    public static boolean isSimplifiedChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) && !"TW".equals(locale.getCountry()) && !"HK".equals(locale.getCountry());
    }

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    /** Language and region joined with a dash, e.g. "zh-CN". */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static int getNetworkType2(Context context) {
        return NetworkUtil2.getNetworkType(context);
    }

    /** Whether the app's notifications are switched on in the system settings. */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Coins converted with the exchange rate (coins per yuan), two decimals. */
    public static String formatRatio(int coins, int exRate) {
        if (exRate == 0) {
            return "0.00";
        }
        return String.format(Locale.US, "%.2f", coins / (float) exRate);
    }

    /** part of total as a whole percentage, e.g. "50%"; a total of 0 gives "0%". */
    public static String formatPercent(int part, int total) {
        if (total <= 0) {
            return "0%";
        }
        return Math.round(part * 100f / total) + "%";
    }

    public static boolean getBatchStatus() {
        return PrefsUtil.getBoolean(AppContext.getApplication(), KEY_BATCH_STATUS, false);
    }

    public static void setBatchStatus(boolean status) {
        PrefsUtil.putBoolean(AppContext.getApplication(), KEY_BATCH_STATUS, status);
    }

    /**
     * Shows count in the text view; with animate it counts up from 0, and the callback runs when
     * the count has reached its end.
     */
    public static void animateCount(boolean animate, int count, TextView textView, Refreshable callback) {
        animateCount(animate, 0, count, textView, callback);
    }

    /**
     * Counts the awarded coins onto the total (or today's) coins of the bean: from the value before
     * the award up to the bean's value.
     */
    public static void animateRemainCoin(int addCoin, CoinBean bean, TextView textView, boolean today, Refreshable callback) {
        if (bean == null) {
            return;
        }
        int end = today ? bean.getTodayCoin() : bean.getTotalRemainCoin();
        animateCount(true, Math.max(0, end - addCoin), end, textView, callback);
    }

    private static void animateCount(boolean animate, int from, int to, final TextView textView, final Refreshable callback) {
        if (textView == null) {
            return;
        }
        if (!animate || from == to) {
            textView.setText(String.valueOf(to));
            if (callback != null) {
                callback.onRefresh();
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(COUNT_ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });
        animator.start();
    }

    public static int dpToPx(float dp) {
        return ScreenUtil.dpToPx(AppContext.getApplication(), dp);
    }

    /** Clips the view to a rounded rectangle of the given radius in pixels. */
    public static void setRoundedCorners(View view, final int radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /** A VIEW intent for the url, started as a new task. */
    public static Intent buildOpenIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return AppInfoUtil.isPackageInstalled(context, packageName);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
