/*
 * Handles push-click broadcasts. It reads the gameId, url, title, context and type extras and
 * picks one route: a game page, the main app, a "qiqudispatch" URI handed to an ACTION_VIEW
 * intent, or a web page. Afterwards it reports a "push_click" event with the source, the type and,
 * for most routes, the start type and content.
 */
package com.tordelia.pupolar.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordelia.pupolar.analytics.EventReporter;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.model.stats.GameDataHelper;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NavigateUtil;

public class PushMonitor extends BroadcastReceiver {
    /**
     * Set on every broadcast so the helper methods can start activities with the current receiver
     * context.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("PushMonitor", "onReceive()");
        this.context = context;
        Bundle bundle = intent.getExtras();
        String gameId = bundle.getString("gameId");
        String h5Url = bundle.getString("url");
        String title = bundle.getString("title");
        String content = bundle.getString("context");
        String pushType = bundle.getString("type");

        Bundle params = new Bundle();
        params.putString("source", "0");
        params.putString("type", pushType);

        // Type "0" marks the category as clicked in PushMessageManager before routing.
        if("0".equals(pushType)){
            PushMessageManager.getInstance().markCategoryClicked();
        }

        // Routing order: a game id wins, then a missing url opens the main app, then the dispatch
        // scheme, and anything else is treated as a web page.
        if (!TextUtils.isEmpty(gameId)) {
            Logger2.debug("PushMonitor", "onReceive(), gameId = " + gameId);
            openGame(gameId);
            params.putString("start_type", "start_game");
            params.putString("content", gameId);
        } else if (TextUtils.isEmpty(h5Url)) {
            Logger2.debug("PushMonitor", "onReceive(),start main intent");
            openMainApp();
            params.putString("start_type", "start_main");
            params.putString("content", content);
        }else if(h5Url.startsWith("qiqudispatch")){
            Intent qiqu_intent = new Intent("android.intent.action.VIEW");
            qiqu_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri dispatchURI = Uri.parse(h5Url);
            qiqu_intent.setData(dispatchURI);
            context.startActivity(qiqu_intent);
        } else {
            Logger2.debug("PushMonitor", "onReceive(), start url = " + h5Url);
            openH5Page(title, h5Url);
            params.putString("start_type", "start_h5");
            params.putString("content", h5Url);
        }

        EventReporter.reportEvent("push_click", params);

    }

    /**
     * 打开游戏
     */
    private void openGame(String gameId){
        try {
            // A game missing from the repository is removed from the stats data instead of being
            // opened. Any error here is printed and ignored.
            if (GamesRepository.getInstance(context).getGame(gameId) == null) {
                GameDataHelper.removeGame(gameId);
            }else {
                NavigateUtil.openGamePage(context,gameId);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 打开主界面
     */
    private void openMainApp(){
        Intent mainIntent = new Intent();
        // NEW_TASK is required because a receiver context is not an activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.setAction("com.tordelia.launch.ACTION_PUSH");

        context.startActivity(mainIntent);
    }

    private void openH5Page(String title, String h5Url) {
        Logger2.debug("PushMonitor", "open h5 : " + h5Url);
        NavigateUtil.openWebPage(context, h5Url, title);
    }
}
