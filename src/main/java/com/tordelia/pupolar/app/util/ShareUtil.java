package com.tordelia.pupolar.app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.login.wechat.WechatLoginHelper;
import com.tordelia.pupolar.app.model.network.ApiUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Text shares through the system share sheet or to given apps. The share text ends with one of the
 * promotion endings (R.array.share_endings) chosen by the id the global config sets, then the
 * download link.
 */
public class ShareUtil {
    private static String shareStringId;

    public static void setShareStringId(String id) {
        shareStringId = id;
    }

    private static String getShareEnding(Context context) {
        String[] endings = context.getResources().getStringArray(R.array.share_endings);
        int index = 0;
        try {
            if (!TextUtils.isEmpty(shareStringId)) {
                index = Integer.parseInt(shareStringId.trim());
            }
        } catch (NumberFormatException e) {
            index = 0;
        }
        if (index < 0 || index >= endings.length) {
            index = 0;
        }
        return endings[index];
    }

    /** The download page of the app on the game-centre server. */
    public static String getShareLink(Context context) {
        return ApiUrl.BASE_URL + "/share/download?pkg=" + context.getPackageName();
    }

    public static String getDefaultShareContent(Context context) {
        return getShareEnding(context) + " " + getShareLink(context);
    }

    /** The result share of a game: the game's name and the score or rank reached. */
    public static String buildShareContent(Context context, String gameName, String score) {
        return context.getString(R.string.share_game_score_content, gameName, score) + " "
                + getDefaultShareContent(context);
    }

    /** The rank share of a game: its name and the rank ("99+" past 99). */
    public static String buildShareText(Context context, String gameName, String rank) {
        return context.getString(R.string.share_game_rank_content, gameName, rank) + " "
                + getDefaultShareContent(context);
    }

    public static void share(Context context, String content) {
        Intent intent = buildSendIntent(null, content);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the text to a WeChat chat through WeChat's SDK; the context is the sharing Activity. */
    public static void shareToWeChat(Context context, String content) {
        new WechatLoginHelper((Activity) context).shareText(content);
    }

    /** Shares to one app; the plain share sheet opens when that app can't take it. */
    public static void shareToPackage(Context context, String title, String content, String packageName) {
        Intent intent = buildSendIntent(title, content);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            share(context, content);
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            share(context, content);
        }
    }

    /** A share sheet that lists only the given apps (all apps when none of them is there). */
    public static void shareToPackages(Context context, String title, String content, List<String> packageNames) {
        Intent base = buildSendIntent(title, content);
        List<Intent> targets = new ArrayList<>();
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(base, 0);
        for (ResolveInfo info : infos) {
            String pkg = info.activityInfo.packageName;
            if (packageNames != null && packageNames.contains(pkg)) {
                Intent target = buildSendIntent(title, content);
                target.setComponent(new ComponentName(pkg, info.activityInfo.name));
                targets.add(target);
            }
        }
        if (targets.isEmpty()) {
            share(context, content);
            return;
        }
        Intent chooser = Intent.createChooser(targets.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Intent[0]));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Intent buildSendIntent(String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return intent;
    }
}
