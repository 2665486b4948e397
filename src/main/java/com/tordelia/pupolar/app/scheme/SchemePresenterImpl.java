/*
 * Routes an incoming scheme uri to one app action, chosen by its numeric "target" query parameter.
 * registerListeners reads the launching intent's data and parses the target, then passes control
 * to dispatch. dispatch starts a screen, sends a local broadcast, removes a game or does nothing.
 * Every path ends with view.close(), so the hosting activity never stays on screen.
 */
package com.tordelia.pupolar.app.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.LoginActivity;
import com.tordelia.pupolar.app.model.stats.GameDataHelper;
import com.tordelia.pupolar.app.share.ShareActivity;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NavigateUtil;

/**
 * Dispatches the scheme uri of the launching intent by its "target" query parameter.
 **/

public class SchemePresenterImpl implements SchemeContract.SchemePresenter {
    private Context context;
    private SchemeContract.SchemeView view;

    public SchemePresenterImpl(Context context, SchemeContract.SchemeView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void registerListeners() {
        // The cast assumes the context given to the constructor is an Activity; any other Context
        // throws ClassCastException here, outside the try block.
        Intent intent = ((Activity)context).getIntent();
        if (intent == null) {
            return;
        }
        // A missing uri, a missing target or a non-numeric target throws inside this block. The
        // same goes for a failure inside dispatch, such as a bad Base64 url or userId. Each is
        // logged, and the view is closed instead of crashing.
        try {
            Uri uri = intent.getData();
            int target = Integer.parseInt(uri.getQueryParameter("target"));
            dispatch(target, uri, intent);
        } catch (Exception e) {
            Logger2.info("SchemeDispatchPresenter","start exception = "+e.getMessage());
            view.close();
        }
    }

     /**
      * For example, a uri with target=1006&gameId=abc parses to 1006, calls openGameMain with
      * "abc" and then closes the view. Unknown targets fall through every case and only close.
      */
     public void dispatch(int target , Uri uri , Intent intent) {
        switch (target){
            case 1001:
                Intent loginIntent = new Intent(context, LoginActivity.class);
                context.startActivity(loginIntent);
                break;
            case 1002:
                Intent gameBoxIntent = new Intent(context, GameMainActivity.class);
                context.startActivity(gameBoxIntent);
                break;
            case 1003:
                Intent shareIntent = new Intent(context, ShareActivity.class);
                // The extra "from" is set to 2 for share requests that arrive through a scheme.
                shareIntent.putExtra("from", 2);
                String url = uri.getQueryParameter("url");
                String logEvent = uri.getQueryParameter("ext");
                // The "url" parameter carries Base64 text. A missing parameter or invalid Base64
                // throws, and the catch in registerListeners closes the view.
                String content = new String(Base64.decode(url, Base64.DEFAULT));
                shareIntent.putExtra("content", content);
                shareIntent.putExtra("logEvent", logEvent);
                context.startActivity(shareIntent);
                break;
            case 1004:
                // Sends an in-process broadcast with action "close_interstitial" to the
                // application's LocalBroadcastManager; no screen is started.
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("close_interstitial"));
                break;
            case 1005:
                // The user id comes from the intent extras, not the uri. With no extras, the case
                // breaks and the view just closes.
                Bundle bundle  = intent.getExtras();
                if(bundle == null){
                    break;
                }
                // A missing "userId" defaults to "", which Long.parseLong rejects with
                // NumberFormatException. The same id is passed in two argument positions of
                // startChat.
                long userId = Long.parseLong(bundle.getString("userId","") );
                GameBoxChatActivity.startChat(context, userId, 1, userId, null);
                break;
            case 1006:
                String gameId = uri.getQueryParameter("gameId");
                NavigateUtil.openGameMain(context,gameId);
                break;
            case 1007:
                String pkgName = uri.getQueryParameter("pkgName");
                NavigateUtil.openApp(context,pkgName);
                break;
            case 10001:
                Intent pushIntent = new Intent();
                // NEW_TASK is set here because the intent names only an action, not a class. Which
                // activity handles it is resolved by the system.
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushIntent.setAction("com.tordelia.launch.ACTION_PUSH");
                context.startActivity(pushIntent);
                break;
            // Targets 10002 and 10003 are accepted but do nothing beyond closing the view.
            case 10002:
                break;
            case 20001:
                String removeGameId = uri.getQueryParameter("gameId");
                GameDataHelper.removeGame(removeGameId);
                break;
            // 20002 and 20003 share one path that opens the game page for the given gameId.
            case 20002:
            case 20003:
                String addGameId = uri.getQueryParameter("gameId");
                NavigateUtil.openGamePage(context , addGameId);
                break;
            case 10003:
                break;
        }
        // Reached after every case, including breaks from an empty bundle and unknown targets.
        view.close();
    }

    @Override
    public void start() {

    }
}
