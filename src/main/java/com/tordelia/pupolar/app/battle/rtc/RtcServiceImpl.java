/*
 * Runs a two-party chat for a battle session. compare checks both ids and derives a channel key
 * that both sides build the same way. It then joins that channel unless a joined session on that
 * key already exists. The engine reports join and leave through eventHandler, which updates the
 * session state and notifies every registered listener. Engine calls are serialized on the engine
 * object and listener changes on the list, and release tears down both.
 */
package com.tordelia.pupolar.app.battle.rtc;

import android.content.Context;

import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.PlayerSeat;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RtcServiceImpl implements BattleSession {
	private RtcChatSession chatSession;
	private final List<SessionListener> listeners = new ArrayList<>();
	private final RtcEngine rtcEngine;
	// Joined: the session reaches state 4 and listeners get status 1; left: state and status 0.
	private final RtcEventHandler eventHandler = new RtcEventHandler() {
		@Override
		public void onJoinChannelSuccess() {
			onChatChanged(4, 1);
		}

		@Override
		public void onLeaveChannel() {
			onChatChanged(0, 0);
		}
	};
	private Context context;

	public RtcServiceImpl(Context context) {
		this.context = context;
		// The engine receives eventHandler here; field initializers run before the constructor
		// body, so the handler already exists.
		rtcEngine = new RtcEngineImpl(context, eventHandler);
	}

	@Override
	public PlayerSeat getSelf() {
		return getChatSession();
	}

	@Override
	public boolean isReady() {
		return rtcEngine.isConnected();
	}

	@Override
	public int getPlayerCount() {
		// Returns the value last stored by setState, which is kept in preferences rather than in
		// this object.
		return RtcPrefs.getTurnState(context);
	}

	@Override
	public void setState(int state) {
		RtcPrefs.setTurnState(context, state);
	}

	@Override
	public void disconnect() {
		synchronized (rtcEngine) {
			rtcEngine.stopChannel();
		}
	}

	/**
	 * Updates the current session's state, then passes the given status and the session's user id
	 * to each listener while holding the list lock.
	 */
	private void onChatChanged(int state, int status) {
		chatSession.setState(state);
		synchronized (listeners) {
			for (SessionListener listener : listeners) {
				listener.onStateChanged(true, status, chatSession.getNickname());
			}
		}
	}

	public RtcChatSession getChatSession() {
		return chatSession;
	}

	@Override
	public void addListener(SessionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(SessionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public int compare(String roomId, String accountId) {
		// A non-numeric accountId such as "abc" leaves uid at 0, so the request is rejected with
		// -1.
		int uid = 0;
		try {
			uid = Integer.parseInt(accountId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (uid <= 0 || Objects.equals(roomId, accountId)) {
			Logger2.debug("RtcServiceImpl", "JoinChat Invalid");
			return -1;
		}
		Logger2.debug("RtcServiceImpl", "JoinChat Exist Chat: " + (chatSession == null
		? "NULL" : chatSession.toString()));
		Logger2.debug("RtcServiceImpl", "JoinChat target: " + roomId
		+ ", self: " + accountId);

		String channel = buildChatKey(roomId, accountId);
		// Reuses the session only when it is on the same channel and already joined (state 4);
		// otherwise a new session replaces it and the engine rejoins.
		if (chatSession == null
		|| !Objects.equals(channel, chatSession.getChannel())
		|| chatSession.getSeatIndex() != 4) {
			chatSession = onCreateSession(buildChatKey(roomId, accountId), roomId, uid);
		}

		return 0;
	}

	private RtcChatSession onCreateSession(String chId, String userId, int uid) {
		RtcChatSession chat = new RtcChatSession(1, userId);
		chat.setChannel(chId);
		chat.setState(1);
		restartChat(chId, uid);
		return chat;
	}

	private int restartChat(String chatKey, int uid) {
		int err = 0;
		// Stops the current channel before each join.
		disconnect();
		synchronized (rtcEngine) {
			rtcEngine.joinChat(chatKey, uid);
		}
		return err;
	}

	@Override
	public int getRound() {
		// Leaves the chat through the engine and always returns 0; getTimeLeft does the same.
		int result = 0;
		synchronized (rtcEngine) {
			rtcEngine.leaveChat();
		}
		return result;
	}

	@Override
	public int getTimeLeft() {
		return getRound();
	}

	public void release() {

		synchronized (rtcEngine) {
			rtcEngine.destroy();
		}
		synchronized (listeners) {
			listeners.clear();
		}
	}

	// Larger id goes first so both sides build the same channel key.
	private String buildChatKey(String roomId, String accountId) {
		// With accountId "12" and roomId "7" the key is "12q3af7", and swapping the ids gives the
		// same key; equal or non-positive ids give an empty key.
		int uid = Integer.parseInt(accountId);
		int rid = Integer.parseInt(roomId);
		StringBuilder builder = new StringBuilder();
		if (uid > 0 && rid > 0) {
			if (uid > rid) {
				builder.append(uid).append("q").append("3").append("af").append(rid);
			} else if (uid < rid) {
				builder.append(rid).append("q3af").append(uid);
			}
		}
		return builder.toString();
	}
}
