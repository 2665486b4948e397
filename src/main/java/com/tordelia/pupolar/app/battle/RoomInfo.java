/*
 * Parcelable room record holding a room id, a game id and a player list.
 */
package com.tordelia.pupolar.app.battle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RoomInfo implements Parcelable {

	public String roomId;

	public String gameId;

	public List<BattlePlayer> players;

	@Override
	public String toString() {

		// For example, room "r1", game "g1" and two players print
		// "[mRoomId]r1[mGameId]g1[PlayerCount]2"; a null list prints 0.
		StringBuilder builder = new StringBuilder().append("[mRoomId]").append(roomId)
				.append("[mGameId]").append(gameId)
				.append("[PlayerCount]").append(players == null ? 0 : players.size());
		return builder.toString();
	}

	/**
	 * Reads fields in the order writeToParcel writes them; changing the order on only one side
	 * misreads everything after it.
	 */
	private RoomInfo(Parcel in) {
		roomId = in.readString();
		gameId = in.readString();
		// Gives null when a null list was written.
		players = in.createTypedArrayList(BattlePlayer.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(roomId);
		dest.writeString(gameId);
		dest.writeTypedList(players);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public RoomInfo() {
	}


	public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
		@Override
		public RoomInfo createFromParcel(Parcel in) {
			return new RoomInfo(in);
		}

		@Override
		public RoomInfo[] newArray(int size) {
			return new RoomInfo[size];
		}
	};
}
