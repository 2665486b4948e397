/*
 * Holds the outcome of one match. It is built from a parsed RoomInfo and works out which player is
 * the local user and which is the opponent. It keeps a status that starts at 1 and can be changed
 * through setStatus, and it can be passed between Android components as a Parcelable. The
 * MatchInfo getters read straight from these stored fields.
 */
package com.tordelia.pupolar.app.battle.match;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattlePlayer;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.RoomInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;

import java.util.List;
import java.util.Objects;

public class MatchState implements Parcelable, MatchInfo {
	private String gameId;
	private String roomId;
	private RoomInfo matchInfo;
	private List<BattlePlayer> players;
	private BattlePlayer me;
	private BattlePlayer opponent;

	private int status = 1;

	public static final Creator<MatchState> CREATOR = new Creator<MatchState>() {
		@Override
		public MatchState createFromParcel(Parcel in) {
			return new MatchState(in);
		}

		@Override
		public MatchState[] newArray(int size) {
			return new MatchState[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later field.
	 */
	private MatchState(Parcel in) {
		status = in.readInt();
		gameId = in.readString();
		roomId = in.readString();
		matchInfo = in.readParcelable(RoomInfo.class.getClassLoader());
		players = in.createTypedArrayList(BattlePlayer.CREATOR);
		me = in.readParcelable(BattlePlayer.class.getClassLoader());
		opponent = in.readParcelable(BattlePlayer.class.getClassLoader());
	}

	/**
	 * Compares each player's accountId with the current profile's account id as a string. With
	 * profile id 42 and players "42" and "57", me is 42 and opponent is 57. When nothing matches,
	 * me stays null; when there are several other players, the last one becomes opponent.
	 */
	MatchState(RoomInfo matchInfo) {
		this.matchInfo = matchInfo;

		players = matchInfo.players;
		gameId = matchInfo.gameId;
		roomId = matchInfo.roomId;
		if (players != null) {
			String accountId = String.valueOf(ProfileUtil.getInstance(AppContext.context).getCurrentProfile().getAccountId());
			for (BattlePlayer p : players) {
				if (Objects.equals(accountId, p.accountId)) {
					me = p;
				} else {
					opponent = p;
				}
			}
		}

	}

	@Override
	public int getMaxPlayers() {
		return status;
	}

	@Override
	public RoomInfo getRoom() {
		return matchInfo;
	}

	@Override
	public String getRoomId() {
		// Gives the opponent's account id, or null when no opponent was found.
		return opponent != null ? opponent.accountId : null;
	}

	@Override
	public List<BattlePlayer> getPlayers() {
		return players;
	}

	void setStatus(int status) {
		Log.d("MatcherImpl", "updateStatus...type: " + status);
		this.status = status;
	}

	@Override
	public String getOwnerId() {
		return gameId;
	}

	@Override
	public String getGameId() {
		return roomId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeString(gameId);
		dest.writeString(roomId);
		dest.writeParcelable(matchInfo, flags);
		dest.writeTypedList(players);
		dest.writeParcelable(me, flags);
		dest.writeParcelable(opponent, flags);
	}
}
