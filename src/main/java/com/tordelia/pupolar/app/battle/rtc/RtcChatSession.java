/*
 * Carries one chat session's mode, state, channel and user id, exposes them through the PlayerSeat
 * getters, and can be sent as a Parcelable.
 */
package com.tordelia.pupolar.app.battle.rtc;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.battle.PlayerSeat;

public class RtcChatSession implements Parcelable, PlayerSeat {
	private int mode;
	private int flags;
	/**
	 * RtcServiceImpl sets this to 1 when the session is created, 4 after joining and 0 after
	 * leaving.
	 */
	private int state;
	/**
	 * Assigned only when read from a parcel, so a newly constructed session reports a score of 0.
	 */
	private int ticket;
	private String userId;
	private String channel;

	public static final Creator<RtcChatSession> CREATOR = new Creator<RtcChatSession>() {
		@Override
		public RtcChatSession createFromParcel(Parcel in) {
			return new RtcChatSession(in);
		}

		@Override
		public RtcChatSession[] newArray(int size) {
			return new RtcChatSession[size];
		}
	};

	public RtcChatSession(int mode, String uid) {
		this.mode = mode;
		this.userId = uid;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	@Override
	public int getSeatIndex() {
		// Returns the session state, which RtcServiceImpl compares with 4 to decide whether to
		// rejoin.
		return state;
	}

	@Override
	public String getNickname() {
		return userId;
	}

	@Override
	public int getScore() {
		return ticket;
	}

	@NonNull
	@Override
	public String toString() {
		return "[mode]: " + mode + ", [state]: " + state + ", [channel: ]" + channel
				+ ", [userId]: " + userId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mode);
		// Writes the field this.flags, not the flags argument; the write order here must match the
		// parcel constructor.
		dest.writeInt(this.flags);
		dest.writeInt(this.state);
		dest.writeInt(ticket);
		dest.writeString(channel);
		dest.writeString(userId);
	}

	private RtcChatSession(Parcel in) {
		mode = in.readInt();
		flags = in.readInt();
		state = in.readInt();
		ticket = in.readInt();
		channel = in.readString();
		userId = in.readString();
	}
}
