// Stand-in for the voice-chat SDK wrapper (battle.rtc.RtcEngineImpl): the real one drives a
// vendor voice SDK over the microphone and the vendor's servers, neither of which is here. It keeps
// the channel it joined and the uid it joined with, and reports connected until it leaves, stops
// or is destroyed. As the SDK does, it tells its handler of a join or a leave after the call, here
// in a post to the main thread.
package com.tordelia.pupolar.app.battle.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tordelia.pupolar.app.util.Logger2;

public class RtcEngineImpl implements RtcEngine {

    private final Context context;
    private final RtcEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private boolean connected;
    private boolean destroyed;

    public RtcEngineImpl(Context context, RtcEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void joinChat(String chat, int uid) {
        if (destroyed || chat == null || chat.length() == 0) {
            Logger2.debug("RtcEngineImpl", "joinChat refused: " + chat);
            return;
        }
        this.channel = chat;
        this.uid = uid;
        this.connected = true;
        Logger2.debug("RtcEngineImpl", "joined " + chat + " as " + uid);
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess();
            }
        });
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void stopChannel() {
        connected = false;
    }

    @Override
    public void leaveChat() {
        if (channel != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    handler.onLeaveChannel();
                }
            });
        }
        connected = false;
        channel = null;
    }

    @Override
    public void destroy() {
        leaveChat();
        destroyed = true;
    }

    public String getChannel() {
        return channel;
    }

    public int getUid() {
        return uid;
    }
}
