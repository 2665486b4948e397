/*
 * Connects three service objects (match, versus and rtc) to an outside caller in both directions.
 * The listener fields turn each service callback into an event name and a Bundle, then hand them
 * to the EventSink set through setEventListener. invoke works the other way, mapping an action
 * string and its Bundle onto one service call and returning any answer in a new Bundle. The action
 * names and Bundle keys are the ones MatchService and ChatService send and read back. Asynchronous
 * match requests report later through InvokeCallback, tagged with the caller's invoke_id.
 */
package com.tordelia.pupolar.app.battle.service;

import android.content.Context;
import android.os.Bundle;

import com.gamelib.core.base.common.lang.util.StringUtil2;
import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.ValueCallback2;
import com.tordelia.pupolar.app.battle.rtc.RtcServiceImpl;
import com.tordelia.pupolar.app.battle.match.MatchServiceImpl;
import com.tordelia.pupolar.app.battle.match.MatchState;
import com.tordelia.pupolar.app.battle.versus.VersusServiceImpl;
import com.tordelia.pupolar.app.remote.MessageCallback;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.util.BundleUtils;

public class BattleBridge {

    private VersusServiceImpl versusManager;
    private MatchServiceImpl matchManager;
    private RtcServiceImpl rtcManager;
    /**
     * Every listener and InvokeCallback dereferences this field without a null check, so
     * setEventListener must run before any service can fire an event.
     */
    private EventSink eventSink;

    /**
     * Only the versus count callback carries an Integer. The four String listeners that follow
     * differ from each other only in the event name they forward under the key event.
     */
    private ValueCallback2<Integer> versusListener = new ValueCallback2<Integer>() {
        @Override
        public void accept(Integer event) {
            Bundle outEvent = new Bundle();
            // putInt unboxes the Integer, so a null event throws NullPointerException here.
            outEvent.putInt("event", event);
            eventSink.sendEvent("onVersusEvent", outEvent);
        }
    };
    private ValueCallback2<String> emojiGameListener = new ValueCallback2<String>() {
        @Override
        public void accept(String event) {
            Bundle outEvent = new Bundle();
            outEvent.putString("event", event);
            eventSink.sendEvent("onEmojiGameEvent", outEvent);
        }
    };
    private ValueCallback2<String> emojiPlatListener = new ValueCallback2<String>() {
        @Override
        public void accept(String event) {
            Bundle outEvent = new Bundle();
            outEvent.putString("event", event);
            eventSink.sendEvent("onEmojiPlatEvent", outEvent);
        }
    };
    private ValueCallback2<String> msgPlatListener = new ValueCallback2<String>() {
        @Override
        public void accept(String event) {
            Bundle outEvent = new Bundle();
            outEvent.putString("event", event);
            eventSink.sendEvent("onMsgPlatEvent", outEvent);
        }
    };
    private ValueCallback2<String> frameSyncListener = new ValueCallback2<String>() {
        @Override
        public void accept(String event) {
            Bundle outEvent = new Bundle();
            outEvent.putString("event", event);
            eventSink.sendEvent("onFrameSyncEvent", outEvent);
        }
    };

    /**
     * The field is written with no lock and is not volatile, so an event already running on
     * another thread is not guaranteed to see the new sink.
     */
    public void setEventListener(BattleBridge.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    /**
     * Receives every outgoing event. eventName is one of the on... names used in this class, and
     * params holds that event's keys.
     */
    public interface EventSink {
        void sendEvent(String eventName, Bundle params);
    }

    /**
     * Field initializers run before this body, including battleListener and connectListener, which
     * are declared further down, so none of the listeners passed here is null.
     */
    public BattleBridge(Context context) {
        matchManager = new MatchServiceImpl(context);
        matchManager.addListener(battleListener);

        versusManager = new VersusServiceImpl(context);
        versusManager.setCountCallback(versusListener);
        versusManager.addRoomListener(msgPlatListener);
        versusManager.addScoreListener(emojiGameListener);
        versusManager.addAvatarListener(emojiPlatListener);
        versusManager.addTimerListener(frameSyncListener);

        rtcManager = new RtcServiceImpl(context);
        rtcManager.addListener(connectListener);
    }

    public void unregisterListeners() {
        // The instances removed here are the same field values registered in the constructor.
        matchManager.removeListener(battleListener);

        versusManager.addCountListener(versusListener);
        versusManager.addNameListener(msgPlatListener);
        versusManager.addStateListener(emojiGameListener);
        versusManager.addLevelListener(emojiPlatListener);
        versusManager.addResultListener(frameSyncListener);

        rtcManager.removeListener(connectListener);
    }

    /**
     * Forwards a connection change under isSelf, status and userId, the keys
     * ChatService.handleMessage reads back for onConnectChange.
     */
    private BattleSession.SessionListener connectListener = new BattleSession.SessionListener() {
        @Override
        public void onStateChanged(boolean ready, int count, String member) {
            Bundle outEvent = new Bundle();
            outEvent.putBoolean("isSelf", ready);
            outEvent.putInt("status", count);
            outEvent.putString("userId", member);
            eventSink.sendEvent("onConnectChange", outEvent);
        }
    };

    /**
     * Each callback is re-sent under an event name that MatchService.handleMessage switches on,
     * with its keys laid out in the order that handler reads them back. The three boolean
     * callbacks all return true.
     */
    private BattleController.BattleListener battleListener = new BattleController.BattleListener() {

        @Override
        public boolean onJoined(String gameTag, String userProfile) {
            Bundle outEvent = new Bundle();
            outEvent.putString("gameId", gameTag);
            outEvent.putString("userId", userProfile);
            eventSink.sendEvent("onBattleInvited", outEvent);
            return true;
        }

        @Override
        public void onError(int result, String userProfile) {
            Bundle outEvent = new Bundle();
            outEvent.putInt("resCode", result);
            outEvent.putString("userId", userProfile);
            eventSink.sendEvent("onMatchResponse", outEvent);
        }

        @Override
        public boolean onMatchFound(MatchInfo state) {
            // The cast expects the service to pass a MatchState, and
            // MatchService.handleMatchSuccess casts it back from the matcher key.
            MatchState content = (MatchState) state;
            Bundle outEvent = new Bundle();
            outEvent.putParcelable("matcher", content);
            eventSink.sendEvent("onMatchSuccess", outEvent);
            return true;
        }

        @Override
        public void onFailed(int resCode, String userProfile, String gameTag, int time) {
            Bundle outEvent = new Bundle();
            // The keys do not follow the parameter names: resCode goes under direction,
            // userProfile under gameId and gameTag under userId. MatchService.handleInviteTimer
            // reads them back in that order, so each argument keeps its position.
            outEvent.putInt("direction", resCode);
            outEvent.putString("gameId", userProfile);
            outEvent.putString("userId", gameTag);
            outEvent.putInt("time", time);
            eventSink.sendEvent("onInviteTimer", outEvent);
        }

        @Override
        public void onMessage(int resCode, String userProfile, String gameTag) {
            // Uses the same key layout as onFailed without time. MatchService.handleInviteRemove
            // reads the keys back in the same order.
            Bundle outEvent = new Bundle();
            outEvent.putInt("direction", resCode);
            outEvent.putString("gameId", userProfile);
            outEvent.putString("userId", gameTag);
            eventSink.sendEvent("onInviteRemove", outEvent);
        }

        @Override
        public boolean onLeft(String userProfile, String gameTag) {
            Bundle outEvent = new Bundle();
            // gameTag is sent as gameName, the key MatchService.handleReceiveBroadcast passes as
            // the second argument of onLeft.
            outEvent.putString("gameId", userProfile);
            outEvent.putString("gameName", gameTag);
            eventSink.sendEvent("onReceiveBroadcast", outEvent);
            return true;
        }
    };

    /**
     * synchronized makes calls from different threads run one at a time against the three
     * services. Unknown actions, and actions that only trigger a service call, return an empty
     * Bundle. Each other action writes only its own result keys.
     */
    public synchronized Bundle invoke(String action, Bundle context) {
        // All four keys are read up front, whatever the action. The local names do not follow the
        // keys: gameTag holds gameId, userProfile holds roomId, roomId holds userId, and gameId
        // holds invoke_id.
        String gameTag = BundleUtils.getString(context, "gameId");
        String userProfile = BundleUtils.getString(context, "roomId");
        String roomId = BundleUtils.getString(context, "userId");
        String gameId = BundleUtils.getString(context, "invoke_id");
        Bundle profile = new Bundle();
        if ("matchRandom".equals(action)) {
            // For matchRandom, matchRival, matchAgain, matchOtherGame and matchInvite the returned
            // Bundle stays empty. When invoke_id is present, the request's later result goes out
            // as onResultInvokeFuture carrying that id. When it is absent, no callback is attached
            // here.
            PendingRequest request = matchManager.requestJoin(gameTag);
            if (!StringUtil2.isEmpty(gameId)) {
                request.setCallback(new InvokeCallback(gameId));
            }

        } else if ("matchRival".equals(action)) {
            PendingRequest request = matchManager.requestCreate(gameTag, userProfile);
            if (!StringUtil2.isEmpty(gameId)) {
                request.setCallback(new InvokeCallback(gameId));
            }

        } else if ("matchAgain".equals(action)) {
            PendingRequest request = matchManager.requestLeave(gameTag, userProfile);
            if (!StringUtil2.isEmpty(gameId)) {
                request.setCallback(new InvokeCallback(gameId));
            }

        } else if ("matchOtherGame".equals(action)) {
            PendingRequest request = matchManager.requestInvite(gameTag, userProfile);
            if (!StringUtil2.isEmpty(gameId)) {
                request.setCallback(new InvokeCallback(gameId));
            }

        } else if ("matchInvite".equals(action)) {
            // matchInvite passes the value read from userId, which sits in roomId, matching the
            // key MatchService.requestStart writes.
            PendingRequest request = matchManager.requestStart(gameTag, roomId);
            if (!StringUtil2.isEmpty(gameId)) {
                request.setCallback(new InvokeCallback(gameId));
            }

        } else if ("leaveRoom".equals(action)) {
            // These four actions take no input and put nothing in the result.
            matchManager.start();

        } else if ("refuseInvite".equals(action)) {
            matchManager.stop();

        } else if ("acceptInvite".equals(action)) {
            matchManager.reset();

        } else if ("cancelMatch".equals(action)) {
            matchManager.finish();

        } else if ("getCurrentMatcher".equals(action)) {
            // Query actions store the service's answer as a Parcelable, and MatchService casts
            // matcher and invite back when it reads them.
            profile.putParcelable("matcher", matchManager.getCurrentMatch());

        } else if ("getReceiveInvite".equals(action)) {
            profile.putParcelable("invite", matchManager.getOutgoingRequest());

        } else if ("getSendInvite".equals(action)) {
            profile.putParcelable("invite", matchManager.getIncomingRequest());

        } else if ("enterGame".equals(action)) {
            profile.putParcelable("versus", versusManager.createMatch());

        } else if ("ready".equals(action)) {
            versusManager.leaveRoom();

        } else if ("sendResult".equals(action)) {
            int scope = BundleUtils.getInt(context, "vs");
            versusManager.setMaxPlayers(scope);

        } else if ("getCurrentVersus".equals(action)) {
            profile.putParcelable("versus", versusManager.getCurrentMatch());

        } else if ("sendMessageForGame".equals(action)) {
            // msg is read straight from the Bundle rather than through BundleUtils, so these four
            // branches need a non-null context. A missing msg key gives null.
            String msg = context.getString("msg");
            versusManager.setRoomId(msg);

        } else if ("sendEmotionForPlatform".equals(action)) {
            String msg = context.getString("msg");
            versusManager.setOwnerId(msg);

        } else if ("sendEmotionForGame".equals(action)) {
            String msg = context.getString("msg");
            versusManager.setGameId(msg);

        } else if ("sendFrame".equals(action)) {
            String msg = context.getString("msg");
            versusManager.setPlayerName(msg);

        } else if ("isRtcEnable".equals(action)) {
            boolean enable = rtcManager.isReady();
            profile.putBoolean("enable", enable);

        } else if ("getPrefsState".equals(action)) {
            // prefsState travels as an int in both directions, under the same key
            // ChatService.getPlayerCount reads and setState writes.
            int prefsMicType = rtcManager.getPlayerCount();
            profile.putInt("prefsState", prefsMicType);

        } else if ("setPrefsState".equals(action)) {
            int prefsMicType = BundleUtils.getInt(context, "prefsState");
            rtcManager.setState(prefsMicType);

        } else if ("createRtcEngine".equals(action)) {
            rtcManager.disconnect();

        } else if ("getChat".equals(action)) {
            profile.putParcelable("chat", rtcManager.getChatSession());

        } else if ("joinChat".equals(action)) {
            // target and self are the keys ChatService.compare writes. The int answer goes back
            // under ret_code, as it does for leaveChat and quitChat.
            String param1 = BundleUtils.getString(context, "target");
            String param2 = BundleUtils.getString(context, "self");
            int resCode = rtcManager.compare(param1, param2);
            profile.putInt("ret_code", resCode);

        } else if ("leaveChat".equals(action)) {
            int resCode = rtcManager.getTimeLeft();
            profile.putInt("ret_code", resCode);

        } else if ("quitChat".equals(action)) {
            int resCode = rtcManager.getRound();
            profile.putInt("ret_code", resCode);

        } else if ("destroyRtcEngine".equals(action)) {
            rtcManager.release();
        }

        // A fresh Bundle is returned on every path, never null, even for unknown actions.
        return profile;
    }

    /**
     * Keeps the caller's invoke_id so an asynchronous result can be matched to the invoke call
     * that started it.
     */
    private class InvokeCallback implements MessageCallback {

        /**
         * Holds the invoke_id, not a message. onMessage's parameter of the same name shadows it,
         * hence this.stringMessage below.
         */
        private String stringMessage;

        InvokeCallback(String requestId) {
            stringMessage = requestId;
        }

        @Override
        public void onMessage(String stringMessage) {
            // The reply text goes under invoke_result and the saved id under invoke_id.
            Bundle outEvent = new Bundle();
            outEvent.putString("invoke_result", stringMessage);
            outEvent.putString("invoke_id", this.stringMessage);
            eventSink.sendEvent("onResultInvokeFuture", outEvent);
        }
    }
}
