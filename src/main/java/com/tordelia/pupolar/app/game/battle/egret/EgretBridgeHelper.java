/*
 * Bridges a battle game running in the Egret runtime to the Android host, in both directions. Each
 * CallbackAdapterFactory field wraps one callback. That callback forwards a game request to
 * BattleListener, BattleView, EventReporter, a background executor or an ad object, and
 * registerHandlers hands every wrapper to egretRuntime.a under a tag. The public on... methods
 * work the other way: they parse JSON text and pass it with an event name to egretRuntime.b. The
 * handlers read the fields that the constructor sets at the moment they are called, so
 * registration only makes sense on a constructed instance. lastSendTime is shared by the
 * game-start and game-over handlers to time each round, and two maps keep created ad objects so
 * that later commands can find them by id.
 */
package com.tordelia.pupolar.app.game.battle.egret;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.app.game.battle.BattleListener;
import com.tordelia.pupolar.app.game.battle.BattleView;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultAdListener;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultOpenListener;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ReadyPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.UpdateRankPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PostResultPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GetBattleInfoPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.LoadCompletePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.OpenRankPagePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdExtension;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdHandler;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdObj;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InviteFriendPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PostMessagePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ScreenOrientChangedPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdExtension;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdHandler;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdObj;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PlatformHttpCallPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GameOverPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PostEmojiMessagePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ProgressUpdatePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.HideActionViewPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GameStartPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.OpenUserInfoDialogPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GetLoginInfoPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.adapter.CallbackAdapterFactory;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BodyCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BundleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.CancelCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.CountCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ErrorCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.IntCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonResultCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.MessageCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.NameCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ObjectCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.PathCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.StringCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TargetStringCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TitleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ToggleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.UrlCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ViewCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.VoidCallback;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.social.module.friendlist.FriendListActivity;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.BitmapUtils;

import java.util.HashMap;
import java.util.Objects;

import org.egret.api.b_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register Egret methods in Egret runtime
 */
public class EgretBridgeHelper {
    private static final String TAG = "EgretHelp";
    /**
     * Set once in the constructor; every handler is registered on this object and every outgoing
     * event goes through it.
     */
    private b_2 egretRuntime;
    private FragmentActivity activity;
    private BattleView battleBridge;
    private BattleListener battleListener;
    private String playerId;

    /**
     * Registered under ProgressUpdatePromise.TAG; it passes each reported count straight to
     * onScoreChanged and leaves the promise untouched.
     */
    private CallbackAdapterFactory roundHandler = new CallbackAdapterFactory(
            new CountCallback() {
                @Override
                public void onCount(ProgressUpdatePromise promise, int count) {
                    battleListener.onScoreChanged(count);
                }
            });
    /**
     * Registered under LoadCompletePromise.TAG; when the game reports load complete, it calls
     * battleListener.onEnd.
     */
    private CallbackAdapterFactory readyHandler = new CallbackAdapterFactory(new ViewCallback() {
        @Override
        public void onView(LoadCompletePromise promise) {
            battleListener.onEnd();
        }
    });

    /**
     * Registered under ScreenOrientChangedPromise.TAG; it forwards the boolean unchanged to
     * onStateChanged.
     */
    private CallbackAdapterFactory muteHandler = new CallbackAdapterFactory(
            new ToggleCallback() {
                @Override
                public void onToggle(boolean param) {
                    battleListener.onStateChanged(param);
                }
            });

    /**
     * Millisecond timestamp of the latest game start or game over, seeded in the constructor. For
     * example, a start at 10000 and an over at 73500 report an interval of 63500.
     */
    private long lastSendTime;
    private CallbackAdapterFactory sendMessageHandler = new CallbackAdapterFactory
            (new MessageCallback() {
                @Override
                public void onMessage(String message) {
                    // The start time is stored before reporting, so the next game-over interval is
                    // measured from this moment.
                    lastSendTime = System.currentTimeMillis();
                    EventReporter.reportGameStart(message, playerId, "Battle", "GAME");
                }
            });

    private CallbackAdapterFactory normalMessageHandler = new CallbackAdapterFactory
            (new StringCallback() {
                @Override
                public void onText(String message) {
                    // The interval must be taken before lastSendTime is overwritten; with the two
                    // lines swapped it would always come out near zero.
                    long interval = System.currentTimeMillis() - lastSendTime;
                    // Because the reset happens here, a second game over with no start in between
                    // is measured from the previous game over.
                    lastSendTime = System.currentTimeMillis();
                    // The interval is sent as a decimal string, for example "63500".
                    EventReporter.reportGameEnd(message, playerId, "Battle", "normal",
                            String.valueOf(interval), "GAME");
                }
            });

    /**
     * Registered under OpenRankPagePromise.TAG; it calls onDismiss on the listener.
     */
    private CallbackAdapterFactory gameOverHandler = new CallbackAdapterFactory
            (new VoidCallback() {
                @Override
                public void onDone() {
                    battleListener.onDismiss();
                }
            });

    /**
     * Registered under UpdateRankPromise.TAG; the received string is passed to onAction.
     */
    private CallbackAdapterFactory emojiHandler = new CallbackAdapterFactory
            (new PathCallback() {
                @Override
                public void onPath(String action) {
                    battleListener.onAction(action);
                }
            });

    /**
     * Registered under HideActionViewPromise.TAG; the received int is passed to onRoundChanged.
     */
    private CallbackAdapterFactory scoreHandler = new CallbackAdapterFactory
            (new IntCallback() {
                @Override
                public void onIndex(int count) {
                    battleListener.onRoundChanged(count);
                }
            });

    /**
     * Registered under GetBattleInfoPromise.TAG; it answers with JSON parsed from
     * battleBridge.getUrl() and ignores the message argument.
     */
    private CallbackAdapterFactory requestDataHandler = new CallbackAdapterFactory
            (new TargetStringCallback() {
                @Override
                public void onTarget(GetBattleInfoPromise promise, String message) {
                    String battleUrl = battleBridge.getUrl();
                    try {
                        // getUrl must return the text of a JSON object; any other text throws
                        // JSONException and takes the fail branch.
                        JSONObject params = new JSONObject(battleUrl);
                        promise.notifyResult(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The promise gets exactly one answer: the parsed object on success, or
                        // the exception message with code -1.
                        promise.fail(e.getMessage(), -1);
                    }
                }
            });

    /**
     * Registered under ReadyPromise.TAG; it only hides the loading view.
     */
    private CallbackAdapterFactory exitHandler = new CallbackAdapterFactory
            (new CancelCallback() {
                @Override
                public void onCancel() {
                    battleBridge.hideLoading();
                }
            });

    /**
     * Registered under PostMessagePromise.TAG; the string goes unchanged to
     * battleBridge.sendMessage.
     */
    private CallbackAdapterFactory messageHandler = new CallbackAdapterFactory
            (new TitleCallback() {
                @Override
                public void onTitle(String param) {
                    battleBridge.sendMessage(param);
                }
            });

    /**
     * Registered under PostEmojiMessagePromise.TAG; it reports emoji use, then passes the raw
     * params on to showError.
     */
    private CallbackAdapterFactory postEmojiHandler = new CallbackAdapterFactory
            (new UrlCallback() {
                @Override
                public void onUrl(String params) {
                    Logger2.info(TAG, "onPostEmojiMessage params = " + params);
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // optString gives its default when "id" is absent, so a missing id is
                        // still reported instead of throwing.
                        EventReporter.reportEmojiUse("1", jsonObject.optString("id"), playerId);
                    } catch (Exception e) {
                        // The catch takes any Exception, so a failed parse or report is only
                        // logged and never stops the showError call below.
                        e.printStackTrace();
                    }
                    // Runs whether or not the report above succeeded, using the original unparsed
                    // text.
                    battleBridge.showError(params);
                }
            });

    /**
     * Registered under PostResultPromise.TAG; the body string is handed to
     * battleBridge.callScript.
     */
    private CallbackAdapterFactory gameInfoHandler = new CallbackAdapterFactory
            (new BodyCallback() {
                @Override
                public void onBody(String body) {
                    battleBridge.callScript(body);
                }
            });

    /**
     * Registered under OpenUserInfoDialogPromise.TAG; it logs the params and stores them with
     * battleBridge.setTag.
     */
    private CallbackAdapterFactory userInfoDialogHandler = new CallbackAdapterFactory
            (new ErrorCallback() {
                @Override
                public void onError(String params) {
                    Logger2.info(TAG, "OnOpenUserInfoDialog params = " + params);
                    battleBridge.setTag(params);
                }
            });

    /**
     * Registered under PlatformHttpCallPromise.TAG. The upload runs on the network executor so the
     * blocking request stays off the calling thread, and the promise is answered from that
     * executor thread.
     */
    private CallbackAdapterFactory networkRequestHandler = new CallbackAdapterFactory
            (new JsonResultCallback() {
                @Override
                public void onJsonResult(final PlatformHttpCallPromise promise, final JSONObject data) {
                    Runnable requestTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The server reply must be the text of a JSON object; anything
                                // else fails the promise with code -1.
                                String result = ServerRequest.uploadGameData(data);
                                promise.notifyResult(new JSONObject(result));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                promise.fail(e.getMessage(), -1);
                            }
                        }
                    };
                    AppExecutors2.getNetworkExecutor().execute(requestTask);
                }
            });

    /**
     * Game info from the constructor, handed to each new ad object; playerId is also taken from
     * its getName.
     */
    private GameInfo2 playerInfo;

    /**
     * Registered under GetLoginInfoPromise.TAG. It builds the current profile as JSON on the disk
     * IO executor and answers the promise from that thread.
     */
    private CallbackAdapterFactory userInfoHandler = new CallbackAdapterFactory
            (new ObjectCallback() {
                @Override
                public void onItem(final GetLoginInfoPromise promise) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            ProfileInfo player = com.tordelia.pupolar.app.model.dao.ProfileUtil
                                    .getInstance(activity).getCurrentProfile();
                            JSONObject params = new JSONObject();
                            // With no current profile, the promise still resolves, with an empty
                            // JSON object, so the game always gets an answer.
                            if (player != null) {
                                try {
                                    params.put("userId", player.getAccountId());
                                    params.put("userName", player.getNickName());
                                    params.put("avatar", player.getHeaderImg());
                                    params.put("constellation", player.getConstellation());
                                    // Sex 1 maps to "F" and 2 to "M". Any other value leaves
                                    // gender null, and the next put falls back to "F"; for
                                    // example, sex 0 is sent as "F".
                                    String gender = null;
                                    if(player.getSex() == 1){
                                        gender = "F";
                                    }else if(player.getSex() == 2){
                                        gender = "M";
                                    }
                                    params.put("sex", TextUtils.isEmpty(gender) ? "F" : gender);
                                    params.put("location", player.getRegion());
                                    params.put("age", player.getAge());
                                    params.put("token", "");
                                    // The value from getHometown is passed to
                                    // BitmapUtils.bitmapToBase64 and sent under "base64Avatar".
                                    params.put("base64Avatar", BitmapUtils.bitmapToBase64(player.getHometown()));
                                } catch (JSONException e) {
                                    // If a put throws partway through, the fields added so far
                                    // stay in params and that partial object is still sent below.
                                    e.printStackTrace();
                                }
                            }
                            promise.notifyResult(params);
                        }
                    };
                    AppExecutors2.getDiskIoExecutor().execute(task);
                }
            });

    /**
     * Registered under the literal tag "AnalyticsPromise"; the event tag and Bundle go unchanged
     * to onEvent.
     */
    private CallbackAdapterFactory analyticsHandler = new CallbackAdapterFactory
            (new BundleCallback() {
                @Override
                public void onResult(String tag, Bundle params) {
                    battleListener.onEvent(tag, params);
                }
            });

    /**
     * Registered under the literal tag "SendFramePromise"; the received string is passed to
     * battleBridge.setTitle.
     */
    private CallbackAdapterFactory sendFrameHandler = new CallbackAdapterFactory
            (new NameCallback() {
                @Override
                public void onName(String path) {
                    Logger2.debug(TAG, "Send frame...");
                    battleBridge.setTitle(path);
                }
            });

    /**
     * Maps each interstitial ad's hashCode, which the game receives as interstitialAdID, to the ad
     * object. This class only ever adds entries.
     */
    private HashMap<Integer, InterstitialAdObj> interstitialAds = new HashMap<>();

    /**
     * Interstitial command handler. The "create" command builds and registers a new ad; every
     * other command looks up an existing one by interstitialAdID and then runs the requested
     * action.
     */
    private CallbackAdapterFactory interstitialAdPromise = new CallbackAdapterFactory
            (new InterstitialAdHandler() {
                @Override
                public void onInterstitialAction(InterstitialAdExtension promise, JSONObject data) {
                    String adUnitId = data.optString("adUnitId");
                    // optInt yields 0 when interstitialAdID is missing, so such a request looks up
                    // key 0.
                    Integer interstitialAdID = data.optInt("interstitialAdID");
                    String cmd = data.optString("cmd");
                    Logger2.debug(TAG, "mInterstitialAdPromiseFactory " +
                            "adUnitId = " + adUnitId +
                            " interstitialAdID = " + interstitialAdID +
                            " cmd = " + cmd);
                    InterstitialAdObj ad;
                    // On "create" the new ad is also returned here, but "create" matches no switch
                    // case below, so the only effect is the promise resolving with the new id.
                    if (Objects.equals(cmd, "create")) {
                        ad = createInterstitialAd(promise, adUnitId);

                    } else {
                        ad = interstitialAds.get(interstitialAdID);
                    }
                    // A lookup miss fails the promise with code -1 and does not run the switch.
                    if (ad == null) {
                        promise.fail("插屏对象并未创建请先执行cmd = create或interstitialAdID不对", -1);
                        return;
                    }
                    // "onLoad" falls through and also shows the ad
                    switch (cmd) {
                        // Any cmd other than onLoad or onShow, including create, matches no case
                        // and does nothing further.
                        case "onLoad":
                            ad.onLoad();
                        case "onShow":
                            ad.onShow();
                            break;

                    }

                }

                // Builds the ad with the activity, the promise, playerInfo and the unit id, stores
                // it under its hashCode and resolves the promise with that key. For example,
                // hashCode 123456 returns {"interstitialAdID":123456}, and a later onShow call
                // must carry 123456 to find the ad.
                private InterstitialAdObj createInterstitialAd(InterstitialAdExtension promise,
                                                               String adUnitId) {
                    InterstitialAdObj ad = new InterstitialAdObj(activity, promise, playerInfo,
                            adUnitId);
                    // An ad whose hashCode equals an existing key replaces the earlier entry in
                    // the map.
                    int key = ad.hashCode();
                    interstitialAds.put(key, ad);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("interstitialAdID", key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The create request's promise is resolved here, and the same promise object
                    // was also passed into the ad.
                    promise.notifyResult(result);
                    return ad;

                }

            });

    /**
     * Maps each native interstitial ad's hashCode, which the game receives as adHashCode, to the
     * ad object. This class only ever adds entries.
     */
    private HashMap<Integer, NativeInterstitialAdObj> nativeInterstitialAds = new HashMap<>();

    /**
     * Same flow as the interstitial handler above, except the id travels in the field adHashCode.
     */
    private CallbackAdapterFactory nativeInterstitialAdPromise = new CallbackAdapterFactory
            (new NativeInterstitialAdHandler() {
                @Override
                public void onNativeInterstitialAction(NativeInterstitialAdExtension promise,
                                                       JSONObject data) {
                    String adUnitId = data.optString("adUnitId");
                    // optInt yields 0 when adHashCode is missing, so such a request looks up key
                    // 0.
                    Integer adHashCode = data.optInt("adHashCode");
                    String cmd = data.optString("cmd");
                    Logger2.debug(TAG, "mNativeInterstitialAdPromiseFactory " +
                            "adUnitId = " + adUnitId +
                            " adHashCode = " + adHashCode +
                            " cmd = " + cmd);
                    NativeInterstitialAdObj ad;
                    if (Objects.equals(cmd, "create")) {
                        ad = createNativeInterstitialAd(promise, adUnitId);

                    } else {
                        ad = nativeInterstitialAds.get(adHashCode);
                    }
                    // A lookup miss fails the promise with code -1 before any command runs.
                    if (ad == null) {
                        promise.fail("Native插屏对象并未创建请先执行cmd = create或interstitialAdID不对", -1);
                        return;
                    }
                    // "onLoad" falls through and also shows the ad
                    switch (cmd) {
                        // As above, "create" and unknown commands match no case and have no
                        // further effect.
                        case "onLoad":
                            ad.onLoad();
                        case "onShow":
                            ad.onShow();
                            break;

                    }

                }

                // Same as createInterstitialAd, but the promise is the last constructor argument
                // and the returned key is named adHashCode.
                private NativeInterstitialAdObj createNativeInterstitialAd(
                        NativeInterstitialAdExtension promise, String adUnitId) {
                    NativeInterstitialAdObj ad = new NativeInterstitialAdObj(activity, playerInfo,
                            adUnitId, promise);
                    // An ad whose hashCode equals an existing key replaces the earlier entry in
                    // the map.
                    int key = ad.hashCode();
                    nativeInterstitialAds.put(key, ad);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("adHashCode", key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    promise.notifyResult(result);
                    return ad;

                }

            });

    /**
     * Registered under "InviteFriendPromise". It puts the request JSON as text under "params" in a
     * Bundle and opens FriendListActivity; this handler does not resolve the promise.
     */
    private CallbackAdapterFactory inviteFriendHandler = new CallbackAdapterFactory
            (new JsonCallback() {
                @Override
                public void onJson(InviteFriendPromise promise, JSONObject data) {
                    Bundle args = new Bundle();
                    args.putString("params", data.toString());
                    FriendListActivity.start(activity, args);
                }
            });

    /**
     * playerInfo must be non-null, because playerId is read from it at once.
     */
    public EgretBridgeHelper(FragmentActivity activity, b_2 egretRuntime,
                             BattleView battleBridge, BattleListener listener,
                             GameInfo2 playerInfo) {
        this.egretRuntime = egretRuntime;
        this.activity = activity;
        this.battleBridge = battleBridge;
        this.battleListener = listener;
        this.playerId = playerInfo.getName();
        this.playerInfo = playerInfo;

        // Seeds the timer, so the first game-over interval without a prior game start counts from
        // construction.
        this.lastSendTime = System.currentTimeMillis();
    }

    /**
     * Wires the whole bridge by passing each callback and handler to egretRuntime.a. Tags must
     * match the names the game side uses exactly.
     */
    public void registerHandlers() {
        // This callback finishes the host activity when it is called.
        egretRuntime.a(new org.egret.api.callback.Callback() {
            @Override
            public void call() {
                activity.finish();
            }
        });
        egretRuntime.a(new DefaultOpenListener());
        // The default ad listener gets the same activity, runtime and playerInfo that this helper
        // holds.
        egretRuntime.a(new DefaultAdListener(activity, egretRuntime, playerInfo));
        egretRuntime.a(ProgressUpdatePromise.TAG, roundHandler);
        egretRuntime.a(LoadCompletePromise.TAG, readyHandler);
        egretRuntime.a(ScreenOrientChangedPromise.TAG, muteHandler);
        egretRuntime.a(GameStartPromise.TAG, sendMessageHandler);

        egretRuntime.a(GameOverPromise.TAG, normalMessageHandler);

        egretRuntime.a(OpenRankPagePromise.TAG, gameOverHandler);
        egretRuntime.a(UpdateRankPromise.TAG, emojiHandler);
        egretRuntime.a(HideActionViewPromise.TAG, scoreHandler);
        egretRuntime.a(GetBattleInfoPromise.TAG, requestDataHandler);
        egretRuntime.a(ReadyPromise.TAG, exitHandler);
        egretRuntime.a(PostMessagePromise.TAG, messageHandler);
        egretRuntime.a(PostResultPromise.TAG, gameInfoHandler);
        egretRuntime.a(GetLoginInfoPromise.TAG, userInfoHandler);
        egretRuntime.a(OpenUserInfoDialogPromise.TAG, userInfoDialogHandler);
        egretRuntime.a(PlatformHttpCallPromise.TAG, networkRequestHandler);
        egretRuntime.a(PostEmojiMessagePromise.TAG, postEmojiHandler);
        // These tags are string literals, not TAG constants, so a spelling change here silently
        // disconnects the handler.
        egretRuntime.a("AnalyticsPromise", analyticsHandler);
        egretRuntime.a("SendFramePromise", sendFrameHandler);
        //插屏广告回调
        egretRuntime.a("InterstitialAdPromise", interstitialAdPromise);
        //原生插屏广告
        egretRuntime.a("NativeInterstitialAdPromise",
                nativeInterstitialAdPromise);
        egretRuntime.a("InviteFriendPromise",
                inviteFriendHandler);
    }

    /**
     * Sends the "Start" event to the game.
     */
    public void onVersusStart() {
        Logger2.debug(TAG, "onVersusStart: ");
        // The "Start" event carries no payload.
        egretRuntime.b("Start", null);
    }

    /**
     * Sends a "Message" event to the game.
     *
     * @param message JSON message to send to JS side.
     */
    public void onMessage(String message) {
        Logger2.debug(TAG, "onMessage: " + message);
        try {
            // Text that is not a JSON object is logged and dropped, and no event is sent.
            egretRuntime.b("Message", new JSONObject(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an "EmojiMessage" event to the game.
     *
     * @param emojiID emoji message as JSON.
     */
    public void onEmojiMessage(String emojiID) {
        Logger2.debug(TAG, "onEmojiMessage: " + emojiID);
        try {
            // Text that is not a JSON object is logged and dropped, and no event is sent.
            egretRuntime.b("EmojiMessage", new JSONObject(emojiID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "ForceQuit" with no payload. The JSONArray that reaches the passed b_2.a_2 instance is
     * handed to callback.onReceiveValue, so callback must be non-null.
     */
    public void onForceQuit(final ValueCallback callback) {
        Logger2.debug(TAG, "onForceQuit: ");
        this.egretRuntime.b("ForceQuit", null, new b_2.a_2() {
            @Override
            public void a(JSONArray result) {
                Logger2.debug(TAG, "forceQuit Callback");
                callback.onReceiveValue(result);
            }
        });
    }

    /**
     * called to sync voice status.
     * @param message voice status.
     */
    public void updateVoiceStatus(JSONObject message) {
        // Unlike the other senders, this passes the JSONObject as given, with no parsing.
        egretRuntime.b("updateVoiceStatus", message);
    }

    /**
     * Passes a received frame to the game.
     * @param params frame data as JSON.
     */
    public void onReceiveFrame(String params) {
        Logger2.debug(TAG, "onReceive frame..");
        try {
            // Frame text that is not a JSON object is logged and dropped, so that frame never
            // reaches the game.
            egretRuntime.b("FrameReceive", new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
