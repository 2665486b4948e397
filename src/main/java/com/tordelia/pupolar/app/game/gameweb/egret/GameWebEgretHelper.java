/*
 * Connects the Egret runtime's extension calls to the app. Each CallbackAdapterFactory field wraps
 * one typed callback, and register() hands them to api under their tag names. Most handlers
 * forward straight to the GameEventListener; login info and platform HTTP calls work on the
 * network executor and answer through their promise; game start and game over share lastEventTime
 * to time a round; the ad handlers keep created ads in maps keyed by hash code, return that code
 * to the game and look ads up by it on later commands. Construct with a non-null GameInfo2, then
 * call register().
 */
package com.tordelia.pupolar.app.game.gameweb.egret;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.app.game.gameweb.GameEventListener;
import com.tordelia.pupolar.app.game.gameweb.GameView2;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultAdListener;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultOpenListener;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GameOverPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GameStartPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GetLoginInfoPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.HideActionViewPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InviteFriendPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.LoadCompletePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.OpenRankPagePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.OpenUserInfoDialogPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PlatformHttpCallPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ProgressUpdatePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ScreenOrientChangedPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ShareSuccessPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.UpdateRankPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.adapter.CallbackAdapterFactory;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BooleanCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BundleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.CountCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ErrorCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.IntCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonResultCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.MessageCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ObjectCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.PathCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.StringCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TokenCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ToggleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ViewCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.VoidCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdExtension;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdHandler;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdObj;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdExtension;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdHandler;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdObj;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.social.module.friendlist.FriendListActivity;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.BitmapUtils;

import org.egret.api.b_2;
import org.egret.api.callback.Callback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Egret 環境註冊
 */

public class GameWebEgretHelper {

    private b_2 api;
    /**
     * Target of most handlers below; set once in the constructor.
     */
    private GameEventListener listener;
    private FragmentActivity activity;
    private GameView2 gameView;
    private String sourceId;
    private GameInfo2 gameInfo;
    /**
     * Time of the last start or end event, or of construction; gameOverPromise measures a round
     * from it.
     */
    private long lastEventTime;

    //分析记录
    private String gameName;

    /**
     * Loading progress counts from the game go to the listener unchanged as the percent.
     */
    private CallbackAdapterFactory progressPromise = new CallbackAdapterFactory(new CountCallback() {
        @Override
        public void onCount(ProgressUpdatePromise promise, int count) {
            listener.onLoadingProgress(count);
        }
    });

    private CallbackAdapterFactory loadCompletePromise = new CallbackAdapterFactory(new ViewCallback() {
        @Override
        public void onView(com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.LoadCompletePromise promise) {
            listener.onLoadingComplete();
        }
    });

    /**
     * The boolean goes to onOrientationChange as its portrait flag.
     */
    private CallbackAdapterFactory screenOrientPromise = new CallbackAdapterFactory(new ToggleCallback() {
        @Override
        public void onToggle(boolean param) {
            listener.onOrientationChange(param);
        }
    });

    /**
     * Resets the round clock so the next game over measures from this start, then reports the
     * start with the game name.
     */
    private CallbackAdapterFactory gameStartPromise = new CallbackAdapterFactory(new MessageCallback() {
        @Override
        public void onMessage(String type) {
            // 统计事件
            lastEventTime = System.currentTimeMillis();
            EventReporter.reportGameStart(type, gameName, "NO_BATTLE", "GAME");
        }
    });

    /**
     * Despite the ErrorCallback type, the string is handled as dialog parameters: logged, then
     * forwarded to onUserInfoDialog.
     */
    private CallbackAdapterFactory openUserInfoDialogPromise = new CallbackAdapterFactory(new ErrorCallback() {
        @Override
        public void onError(String params) {
            Logger2.info("GameWebEgretHelper", "OnOpenUserInfoDialog params = " + params);
            listener.onUserInfoDialog(params);
        }
    });

    /**
     * The upload and response parsing run on the network executor; a response that is not valid
     * JSON fails the promise with the exception message and code -1.
     */
    private CallbackAdapterFactory platformHttpPromise = new CallbackAdapterFactory(new JsonResultCallback() {
        @Override
        public void onJsonResult(final PlatformHttpCallPromise promise, final JSONObject params) {
            Runnable gameDataRunnable = new Runnable() {
                @Override
                public void run() {
                        try {
                            String json = ServerRequest.uploadGameData(params);
                            promise.notifyResult(new JSONObject(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            promise.fail(e.getMessage(), -1);
                        }

                }
            };

            AppExecutors2.getNetworkExecutor().execute(gameDataRunnable);
        }
    });

    private CallbackAdapterFactory loginInfoPromise = new CallbackAdapterFactory(new ObjectCallback() {
        @Override
        public void onItem(final GetLoginInfoPromise promise) {
            // The profile JSON, including the token parsed from
            // ServerRequest.getGameInfo(sourceId), is built on the network executor and returned
            // through the promise.
            Runnable gameInfoRunnable = new Runnable() {
                @Override
                public void run() {
                    ProfileUtil util = ProfileUtil.getInstance(activity);
                    ProfileInfo profileInfo = util.getCurrentProfile();
                    JSONObject json = new JSONObject();
                    // With no current profile the game still gets an answer: an empty JSON object.
                    if (null != profileInfo) {
                        try {
                            json.put("userId", profileInfo.getAccountId());
                            json.put("userName", profileInfo.getNickName());
                            json.put("avatar", profileInfo.getHeaderImg());
                            json.put("constellation", profileInfo.getConstellation());
                            String sex = null;
                            // Sex 1 maps to "F" and 2 to "M"; any other value leaves sex null and
                            // falls back to "F".
                            if (profileInfo.getSex() == 1) {
                                sex = "F";
                            } else if (profileInfo.getSex() == 2) {
                                sex = "M";
                            }
                            json.put("sex", TextUtils.isEmpty(sex) ? "F" : sex);
                            json.put("location", profileInfo.getRegion());
                            json.put("age", profileInfo.getAge());
                            json.put("token", ServerResultParser.parseToken(ServerRequest.getGameInfo(sourceId)));
                            json.put("base64Avatar", BitmapUtils.bitmapToBase64(profileInfo.getHometown()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    promise.notifyResult(json);
                }
            };

            AppExecutors2.getNetworkExecutor().execute(gameInfoRunnable);
        }
    });

    private CallbackAdapterFactory gameOverPromise = new CallbackAdapterFactory(new StringCallback() {
        @Override
        public void onText(String type) {
            // 统计事件
            long timeDelta = System.currentTimeMillis() - lastEventTime;
            lastEventTime = System.currentTimeMillis();
            EventReporter.reportGameEnd(type, gameName, "NO_BATTLE", "normal", String.valueOf(timeDelta), "GAME");
        }
    });

    private CallbackAdapterFactory openRankPromise = new CallbackAdapterFactory(new VoidCallback() {
        @Override
        public void onDone() {
            listener.onOpenRank();
        }
    });

    private CallbackAdapterFactory updateRankPromise = new CallbackAdapterFactory(new PathCallback() {
        @Override
        public void onPath(String res) {
            listener.onUpdateRank(res);
        }
    });

    /**
     * The index from the game is forwarded as the action view kind.
     */
    private CallbackAdapterFactory hideActionViewPromise = new CallbackAdapterFactory(new IntCallback() {
        @Override
        public void onIndex(int index) {
            listener.onActionViewChanged(index);
        }
    });

    private CallbackAdapterFactory shareSuccessPromise = new CallbackAdapterFactory(new TokenCallback() {
        @Override
        public void onToken(String res) {
            listener.onShareResult(res);
        }
    });

    private CallbackAdapterFactory backKeyEnablePromise = new CallbackAdapterFactory(new BooleanCallback() {
        @Override
        public void onEnabled(boolean enabled) {
            listener.setBackEnabled(enabled);
        }
    });

    private CallbackAdapterFactory analyticsPromise = new CallbackAdapterFactory(new BundleCallback() {
        @Override
        public void onResult(String event, Bundle params) {
            listener.onGameEvent(event, params);
        }
    });

    /**
     * Ads created by the game, keyed by their hashCode, which is the adHashCode the game sends
     * back.
     */
    private HashMap<Integer, InterstitialAdObj> interstitialAds = new HashMap<>();

    private CallbackAdapterFactory interstitialAdPromise = new CallbackAdapterFactory(new InterstitialAdHandler() {
        @Override
        public void onInterstitialAction(InterstitialAdExtension mEgretPromise, JSONObject param) {
            // optString and optInt return "" and 0 for missing keys, so a missing cmd or id does
            // not throw here.
            String adUnitId = param.optString("adUnitId");
            Integer adInstance = param.optInt("adHashCode");
            String cmd = param.optString("cmd");
            Logger2.debug("GameWebEgretHelper", "mInterstitialAdPromiseFactory adUnitId = " +
                    adUnitId + " adHashCode = " + adInstance + " cmd = " + cmd);
            InterstitialAdObj ad = null;
            // "create" builds and registers a new ad and answers with its adHashCode; any other
            // cmd looks up an existing ad by that code, and an unknown code fails the promise with
            // -1.
            if (Objects.equals(cmd, "create")) {
                ad = createAd(mEgretPromise, adUnitId);
            } else {
                ad = interstitialAds.get(adInstance);
            }
            if (ad == null) {
                mEgretPromise.fail("插屏对象并未创建请先执行cmd = create或interstitialAdID不对", -1);
                return;
            }
            // After create no case matches, so nothing more happens; only onLoad and onShow act on
            // a found ad, and other commands do nothing.
            switch (cmd) {
                case "onLoad":
                    ad.onLoad();
                    break;
                case "onShow":
                    ad.onShow();
                    break;
            }
        }

        // The ad's hashCode is both the map key and the adHashCode in the reply, so the game must
        // send it back to reach this ad.
        private InterstitialAdObj createAd(InterstitialAdExtension mEgretPromise, String adUnitId) {
            InterstitialAdObj ad = new InterstitialAdObj(activity, mEgretPromise, gameInfo, adUnitId);
            int hashCode = ad.hashCode();
            interstitialAds.put(hashCode, ad);
            JSONObject json = new JSONObject();
            try {
                json.put("adHashCode", hashCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mEgretPromise.notifyResult(json);
            return ad;
        }
    });

    /**
     * Same scheme as interstitialAds, for native interstitial ads.
     */
    private HashMap<Integer, NativeInterstitialAdObj> nativeInterstitialAds = new HashMap<>();

    /**
     * Mirrors interstitialAdPromise: create registers and answers with adHashCode, other commands
     * look the ad up by it, and only onLoad and onShow act.
     */
    private CallbackAdapterFactory nativeInterstitialAdPromise = new CallbackAdapterFactory(new NativeInterstitialAdHandler() {
        @Override
        public void onNativeInterstitialAction(NativeInterstitialAdExtension mEgretPromise, JSONObject param) {
            String adUnitId = param.optString("adUnitId");
            Integer adInstance = param.optInt("adHashCode");
            String cmd = param.optString("cmd");
            Logger2.debug("GameWebEgretHelper", "mNativeInterstitialAdPromiseFactory adUnitId = " +
                    adUnitId + " adHashCode = " + adInstance + " cmd = " + cmd);
            NativeInterstitialAdObj ad = null;
            if (Objects.equals(cmd, "create")) {
                ad = createAd(mEgretPromise, adUnitId);
            } else {
                ad = nativeInterstitialAds.get(adInstance);
            }
            if (ad == null) {
                mEgretPromise.fail("Native插屏对象并未创建请先执行cmd = create或interstitialAdID不对", -1);
                return;
            }
            switch (cmd) {
                case "onLoad":
                    ad.onLoad();
                    break;
                case "onShow":
                    ad.onShow();
                    break;
            }
        }

        private NativeInterstitialAdObj createAd(NativeInterstitialAdExtension mEgretPromise, String adUnitId) {
            NativeInterstitialAdObj ad = new NativeInterstitialAdObj(activity, gameInfo, adUnitId, mEgretPromise);
            int hashCode = ad.hashCode();
            nativeInterstitialAds.put(hashCode, ad);
            JSONObject json = new JSONObject();
            try {
                json.put("adHashCode", hashCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mEgretPromise.notifyResult(json);
            return ad;
        }
    });

    /**
     * Passes the game's params JSON as a string under "params" to the friend list screen started
     * from the activity.
     */
    private CallbackAdapterFactory inviteFriendPromise = new CallbackAdapterFactory(new JsonCallback() {
        @Override
        public void onJson(InviteFriendPromise promise, JSONObject params) {
            Bundle bundle = new Bundle();
            bundle.putString("params", params.toString());
            FriendListActivity.start(activity , bundle);
        }
    });

    /**
     * gameInfo must be non-null; its name and source id are cached for analytics and the login
     * token, and the round clock starts now.
     */
    public GameWebEgretHelper(FragmentActivity activity,  b_2 api, GameView2 gameView, GameEventListener listener, GameInfo2 gameInfo) {
        this.api = api;
        this.activity = activity;
        this.gameView = gameView;
        this.listener = listener;
        this.gameInfo = gameInfo;
        this.gameName = gameInfo.getName();
        this.sourceId = gameInfo.getSourceId();
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Registers first a callback that finishes the activity, then the default open and ad
     * listeners, then each handler under its tag.
     */
    public void register() {
        api.a(new Callback() {
            @Override
            public void call() {
                activity.finish();
            }
        });

        api.a(new DefaultOpenListener());
        api.a(new DefaultAdListener(activity, api, gameInfo));
        api.a(ProgressUpdatePromise.TAG, progressPromise);
        api.a(LoadCompletePromise.TAG, loadCompletePromise);
        api.a(ScreenOrientChangedPromise.TAG, screenOrientPromise);
        api.a(GameStartPromise.TAG, gameStartPromise);
        api.a(GameOverPromise.TAG, gameOverPromise);
        api.a(OpenRankPagePromise.TAG, openRankPromise);
        api.a(UpdateRankPromise.TAG, updateRankPromise);
        api.a(HideActionViewPromise.TAG, hideActionViewPromise);
        api.a(GetLoginInfoPromise.TAG, loginInfoPromise);
        api.a(ShareSuccessPromise.TAG, shareSuccessPromise);
        api.a(PlatformHttpCallPromise.TAG, platformHttpPromise);
        api.a(OpenUserInfoDialogPromise.TAG, openUserInfoDialogPromise);
        // These five handlers use literal tag strings instead of a TAG constant.
        api.a("BackKeyEnablePromise", backKeyEnablePromise);
        api.a("AnalyticsPromise", analyticsPromise);
        api.a("InterstitialAdPromise", interstitialAdPromise);
        api.a("NativeInterstitialAdPromise", nativeInterstitialAdPromise);
        api.a("InviteFriendPromise", inviteFriendPromise);
    }
}
