/*
 * Holds the type, origin, ids and state of one battle request, plus a countdown that reports ticks
 * and expiry to a single listener. The constructor starts the timer at once. setState with any
 * value other than 1 stops the timer and reports the change, while a finished timer sets state 4
 * and reports expiry instead. The object also serves as a PlayerInfo and is Parcelable, but only
 * its data fields go into a Parcel.
 */
package com.tordelia.pupolar.app.battle.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordelia.pupolar.app.battle.PlayerInfo;
import com.tordelia.pupolar.app.util.CountdownTimer;

public class BattleRequest implements Parcelable, PlayerInfo {
    public int type;
    public int origin;
    public String gameId;
    public String roomId = "";
    public String friendId;
    public String extraOne;
    public String extraTwo;
    private BattleListener listener;
    private CountdownTimer timer;
    private long createdAt;
    private int state;

    BattleRequest(int type) {
        this.createdAt = System.currentTimeMillis();
        this.type = type;
        this.state = 1;
        if (type == 4) {
            this.timer = new CountdownTimer(1);
        } else {
            this.timer = new CountdownTimer(2);
        }
        // The timer runs from construction, so ticks can arrive before setListener is called; the
        // null checks drop those early callbacks.
        this.timer.start(new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(int i) {
                if (listener != null) {
                    listener.onTick(BattleRequest.this, i);
                }
            }

            @Override
            public void onFinish() {
                // Assigns the field directly rather than calling setState, so expiry fires only
                // onExpired, never onStateChanged, and timer.stop is not called.
                state = 4;
                if (listener != null) {
                    listener.onExpired(BattleRequest.this, state);
                }
            }

        }, 200L);
    }

    /**
     * State 1 is the starting pending value and is stored silently. Every other value is treated
     * as final: the timer stops and the listener is told, which in MatchServiceImpl removes the
     * request from its queues.
     */
    public void setState(int state) {
        this.state = state;
        if (state != 1) {
            if (timer != null) {
                timer.stop();
            }
            if (listener != null) {
                listener.onStateChanged(this, state);
            }
        }
    }

    public int getType() {
        return type;
    }

    public int getOrigin() {
        return origin;
    }

    /**
     * The PlayerInfo view maps name to gameId, avatar to roomId and level to the current state.
     */
    @Override
    public String getName() {
        return gameId;
    }

    @Override
    public String getAvatar() {
        return this.roomId;
    }

    @Override
    public int getLevel() {
        return this.state;
    }
    public void setListener(BattleListener listener) {
        this.listener = listener;
    }

    public static final Parcelable.Creator<BattleRequest> CREATOR = new Parcelable.Creator() {

        public BattleRequest createFromParcel (Parcel source) {
            return new BattleRequest(source);
        }

        public BattleRequest[] newArray(int size) {
            return new BattleRequest[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, with friendId before roomId, so both
     * methods must change together. Timer and listener are not rebuilt, so this copy never ticks
     * and setState only stores the value.
     */
    private BattleRequest (Parcel in) {
        type = in.readInt();
        origin = in.readInt();
        gameId = in.readString();
        friendId = in.readString();
        roomId = in.readString();
        extraOne = in.readString();
        extraTwo = in.readString();
        state = in.readInt();
        createdAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(origin);
        dest.writeString(gameId);
        dest.writeString(friendId);
        dest.writeString(roomId);
        dest.writeString(extraOne);
        dest.writeString(extraTwo);
        dest.writeInt(state);
        dest.writeLong(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    interface BattleListener {
        void onExpired(BattleRequest req, int state);
        void onTick(BattleRequest req, int tick);
        void onStateChanged(BattleRequest req, int state);
    }
}
