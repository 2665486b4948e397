/*
 * Runs profile and follow requests on the network executor and passes each result to the view
 * through a Handler, keyed by message what. Code 0 carries the follow result code, 1 the loaded
 * UserProfile or null, and 2 whether a relation row exists. loadUserInfo sends 1 before 2 on the
 * same handler, so the view gets the profile before the button state. detach cuts the handler's
 * link to the view, so results that arrive after it are dropped.
 */
package com.tordelia.pupolar.app.profile;

import android.os.Handler;
import android.os.Message;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.battle.presenter.BattleEvents;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明:处理profile相关的网络请求，并将结果回调给view
 */

public class ProfilePresenter {
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates the presenter, and the callbacks run there.
	 */
	static class ResultHandler extends Handler {

		private BattleEvents.EventListener view;

		ResultHandler(BattleEvents.EventListener view) {
			this.view = view;
		}

		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs the default handleMessage, which does nothing. The switch
			// then forwards by what, and unknown codes are ignored.
			super.dispatchMessage(msg);
			if (view == null) {
				return;
			}
			switch (msg.what) {
				case 0: {
					int result = msg.arg1;
					view.onScoreChanged(result);
				}
				break;
				case 1: {
					UserProfile profile = msg.obj instanceof UserProfile ? (UserProfile) msg.obj : null;
					view.onFriendJoined(profile);
				}
				break;
				case 2: {
					// The cast unboxes the Boolean that loadUserInfo always sets for this code.
					boolean connected = (boolean) msg.obj;
					view.onConnectionChanged(connected);
				}
				break;
			}
		}
	}

	private Handler handler;
	private BattleEvents.EventListener view;

	public ProfilePresenter(BattleEvents.EventListener view) {
		this.view = view;
		handler = new ResultHandler(view);
	}

	public void loadUserInfo(final Long userId) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				List<Long> idList = new ArrayList<>();
				idList.add(userId);
				// A one-element batch request. Only the first returned profile is used, and obj
				// stays null when the list is null or empty.
				List<UserProfile> userProfileList = ServerResultParser.parseSocialUserList(
						ServerRequest.requestFriendsBatch(idList));
				Message message = Message.obtain();
				message.what = 1;
				if (userProfileList != null && userProfileList.size() > 0) {
					message.obj = userProfileList.get(0);
				}
				handler.sendMessage(message);

				SocialDatabase database = SocialDatabaseHolder.getInstance(AppContext.application);
				long selfUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
				// userId is unboxed here. For the user's own id no lookup runs and message 2 carries
				// false, so the view hides the add button on its own card.
				FriendRequest request = selfUserId != userId ? database.getUserDao().findByUserIdAndRelatedUserId(userId, selfUserId) : null;
				// A fresh Message, because the first one has already been handed to the queue.
				message = Message.obtain();
				message.what = 2;
				// true when findByUserIdAndRelatedUserId returns a row.
				message.obj = (request != null);
				handler.sendMessage(message);
			}
		};
		AppExecutors2.getNetworkExecutor().execute(runnable);
	}

	public void follow(final Long userId) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// arg1 carries the parsed code; the view keeps the button disabled only when it is
				// 0.
				int errorCode = ServerResultParser.parseCodeResult(ServerRequest.requestAddFriend(userId));
				Message message = Message.obtain();
				message.what = 0;
				message.arg1 = errorCode;
				handler.sendMessage(message);
			}
		};
		AppExecutors2.getNetworkExecutor().execute(runnable);
	}

	public void detach() {
		// Both references are cleared; the handler's copy is the one dispatchMessage checks before
		// forwarding.
		view = null;
		((ResultHandler) handler).view = null;
	}
}
