/*
 * Starts screens from a Context: embedded web pages, game pages, the game main screen, deep links
 * and other apps. The web entry points form a chain from openWebPage to openWebPageWithBanner to
 * openWebPageFull, each passing false for the next flag, before createWebIntent builds the intent
 * for WebviewActivity. Game entry points look the game up in GamesRepository and open the custom
 * URI from AppInfoUtil.buildGameUri with an added fileUrl parameter; openGamePage falls back to
 * GameMainActivity when the id is unknown.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.webpage.WebviewActivity;

public class NavigateUtil {
    private static final String TAG = "NavigateUtil";

    /**
     * 打开内嵌页面
     */
    public static void openWebPage(Context context, String url, String title) {
        openWebPageWithBanner(context, url, title, false);
    }

    public static void openWebPageWithBanner(Context context, String url, String title, boolean needBanner) {
        openWebPageFull(context, url, title, needBanner, false);
    }

    public static void openWebPageFull(Context context, String url, String title, boolean needBanner, boolean needStartGame) {
        Intent intent = createWebIntent(context, url, title, needBanner, needStartGame);
        // createWebIntent returns null for an empty url, and that null reaches startActivity
        // inside this try, so whatever it throws is printed and swallowed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入游戏，找不到游戏信息时打开游戏主页
     */
    public static void openGamePage(Context context, String gameId) {
        GameInfo2 game = GamesRepository.getInstance(context).getGame(gameId);
        if(null == game){
            Logger2.info(TAG ,"startGamePage game == null" + gameId);
            // The unknown id is still passed on, as the start_game extra.
            openGameMain(context, gameId);
        }else{
            openGameInfo(context, game);
        }
    }

    /**
     * 打开GameInfo
     */
    public static void openGameInfo(Context context, GameInfo2 game) {
        String uri = AppInfoUtil.buildGameUri(game).toString();
        // The downloaded path for this source id is appended as fileUrl next to the game
        // parameter.
        String file = DownloadDetector.getInstance(context).getDownloadedPath(game.getSourceId());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri).buildUpon().appendQueryParameter("fileUrl", file).build());
        // There is no try here, so an exception from startActivity, such as no handler for the
        // game scheme, reaches the caller.
        context.startActivity(intent);
    }

    /**
     * 通过游戏链接和指定的文件地址打开游戏
     */
    public static void openGameFileLink(Context context, String sourceid, String filePath) {
        GameInfo2 game = GamesRepository.getInstance(context).getGame(sourceid);
        // Builds the same URI as openGameInfo, but fileUrl comes from the caller instead of the
        // download lookup, and no NEW_TASK flag is set.
        String uri = AppInfoUtil.buildGameUri(game).toString();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri).buildUpon().appendQueryParameter("fileUrl", filePath).build());
        context.startActivity(intent);
    }

    public static Intent createWebIntent(Context context, String url, String title, boolean needBanner, boolean needStartGame) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Normalization comes after the empty check, and the normalized url is what
        // WebviewActivity receives.
        url = UrlUtil.normalizeUrl(url);
        Logger2.debug(TAG, "start webView url : " + url);
        Intent intent = new Intent(context, WebviewActivity.class);
        // These extra keys are the contract with WebviewActivity; renaming one here breaks it
        // unless the reading side changes too.
        intent.putExtra("EXTR_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("extra_banner", needBanner);
        intent.putExtra("start_game_view", needStartGame);
        // NEW_TASK lets callers pass a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    public static void openGameMain(Context context, String openGameId) {
        Intent intent = createGameMainIntent(context, openGameId);
        // NEW_TASK is added here, not in createGameMainIntent, so other users of that intent must
        // add it themselves when starting from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Intent createGameMainIntent(Context context, String openGameId) {
        Intent intent = new Intent(context, GameMainActivity.class);
        // A null or empty id leaves the extra out entirely.
        if (!TextUtils.isEmpty(openGameId)) {
            intent.putExtra("start_game", openGameId);
        }
        return intent;
    }


    public static void openDeepLink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Logger2.warn("NavigateUtil", "startDeepLink url is null!");
            return;
        }

        Intent intent = Utilities2.buildOpenIntent(context, url);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openApp(Context context, String androidPackage) {
        // The store page opens in two cases: the package is absent, or it has no launch intent.
        if (Utilities2.isPackageInstalled(context, androidPackage)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage
                    (androidPackage);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            } else {//有些app没有主Activity，不能通过直接启动。
                AppInfoUtil.openMarket(context, androidPackage);
            }
        } else {
            AppInfoUtil.openMarket(context, androidPackage);
        }
    }
}
