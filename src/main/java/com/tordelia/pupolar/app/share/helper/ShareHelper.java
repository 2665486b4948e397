/*
 * Builds the list of share targets from three parallel static arrays and reports invite and share
 * actions to analytics and to the server. reportInviteType and shareToApp both map a target
 * package name to a code or channel label. When the name is not one of five known package names,
 * they fall back to 6 or "other". shareToApp then hands off to reportShare, which sends the event
 * on the network executor.
 */
package com.tordelia.pupolar.app.share.helper;

import android.os.Bundle;

import com.g.a.b.b.a.d.a_2;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.share.search.ShareItem;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * packageNames, labelResIds and iconResIds are read by the same index, so all three must keep
     * the same length and order.
     */
    private static final String[] packageNames = new String[] {
            "com.tencent.mm",
    };
    private static final int[] labelResIds = new int[]{
            R.string.wechat,
    };
    private static final int[] iconResIds = new int[]{
            R.drawable.add_by_wechat,
    };

    /**
     * Creates a fresh list on each call; with the arrays as shown, it holds a single item.
     */
    public static final List<ShareItem> getShareTargets(){
        List<ShareItem> shares = new ArrayList<>();
        int count = packageNames.length;
        for(int i=0; i<count; i++){
            ShareItem socialItem = new ShareItem(packageNames[i], labelResIds[i], iconResIds[i]);
            shares.add(socialItem);
        }
        return shares;
    }

    public static ArrayList<String> getTargetPackageNames(List<ShareItem> targets){
        ArrayList<String> packages = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if(null != targets && targets.size() >0){
            for(ShareItem item : targets){
                packages.add(item.getPackageName());
            }
        }
        return packages;
    }

    public static void reportInviteType(String targetPkg){
        // When a_2.a returns true for the name, it becomes "other", which matches none of the
        // branches and so is logged as invite type 6.
        if (a_2.a(targetPkg)) targetPkg = "other";
        Bundle params = new Bundle();
        if ("com.facebook.katana".equals(targetPkg)){
            params.putString("invite_type", String.valueOf(1));
            AnalyticsUtil.logEvent("invite_type_event", params);
        }else if ("com.instagram.android".equals(targetPkg)){
            params.putString("invite_type", String.valueOf(2));
            AnalyticsUtil.logEvent("invite_type_event", params);
        }else if ("com.whatsapp".equals(targetPkg)){
            params.putString("invite_type", String.valueOf(3));
            AnalyticsUtil.logEvent("invite_type_event", params);
        }else if ("com.google.android.gm".equals(targetPkg)){
            params.putString("invite_type", String.valueOf(4));
            AnalyticsUtil.logEvent("invite_type_event", params);
        }else if ("jp.naver.line.android".equals(targetPkg)){
            params.putString("invite_type", String.valueOf(5));
            AnalyticsUtil.logEvent("invite_type_event", params);
        }else{
            params.putString("invite_type", String.valueOf(6));
            AnalyticsUtil.logEvent("invite_type_event", params);
        }
    }

    public static void shareToApp(String targetPkg, String action){
        // Returns without reporting if the package is not installed, unless a_2.a accepted the
        // name and it was replaced by "other". Known names map to a channel label, and every call
        // that gets past this reports with type 2 and action as the target.
        if (a_2.a(targetPkg)) targetPkg = "other";
        else if (!AppInfoUtil.isPackageInstalled(AppContext.context, targetPkg)) return;
        if ("com.facebook.katana".equals(targetPkg)){
            reportShare(2, "facebook", action);
        }else if ("com.instagram.android".equals(targetPkg)){
            reportShare(2, "instagram", action);
        }else if ("com.whatsapp".equals(targetPkg)){
            reportShare(2, "whatsapp", action);
        }else if ("com.google.android.gm".equals(targetPkg)){
            reportShare(2, "gmail", action);
        }else if ("jp.naver.line.android".equals(targetPkg)){
            reportShare(2, "line", action);
        }else{
            reportShare(2, "other", action);
        }
    }

    public static void reportShare(final int type, final String channel, final String target){
        // The server call runs asynchronously on the network executor, so this returns at once and
        // gives no result.
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ServerRequest.logContentEvent(type, channel, target);
            }
        });
    }
}
