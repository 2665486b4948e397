/*
 * A Parcelable snapshot of one versus room: its two ids, the players and which of them is the
 * signed-in account. It also carries a phase and a result number that VersusServiceImpl updates.
 * The constructor splits the players by account id. The Parcel constructor reads fields back in
 * exactly the order writeToParcel writes them.
 */
package com.tordelia.pupolar.app.battle.versus;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattlePlayer;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;

import java.util.List;
import java.util.Objects;

public class VersusMatch implements Parcelable, RoomSnapshot {

    private BattlePlayer self;
    private BattlePlayer opponent;

    private String getResult;
    private String roomId;

    /**
     * Set by VersusServiceImpl: 1 on creation, 2 on leaveRoom, 3 when server code 4 arrives while
     * at 2, and 4 once a result is recorded.
     */
    private int phase;
    /**
     * The value passed to VersusServiceImpl.setMaxPlayers and returned by getMaxPlayers.
     */
    private int result;

    private List<BattlePlayer> players;

    VersusMatch(String gameId, String ownerId, List<BattlePlayer> players) {
        this.getResult = gameId;
        this.roomId = ownerId;
        this.players = players;
        // The player whose accountId equals the current profile's account id, as a string, becomes
        // self. Every other player becomes opponent, so with more than two players the last
        // non-match wins.
        if (this.players != null) {
            String uniqueId = String.valueOf(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
            for (BattlePlayer next : this.players) {
                if (Objects.equals(uniqueId, next.accountId)) {
                    this.self = next;
                } else {
                    this.opponent = next;
                }
            }
        }
    }

    @Override
    public List<BattlePlayer> getPlayers() {
        return players;
    }

    @Override
    public BattlePlayer getFirstPlayer() {
        return self;
    }

    @Override
    public BattlePlayer getLocalPlayer() {
        return opponent;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int sid) {
        this.phase = sid;
    }

    @Override
    public int getMaxPlayers() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String getRoomName() {
        return getResult;
    }

    @Override
    public String getOwnerId() {
        return roomId;
    }

    /**
     * Must mirror writeToParcel field for field, or values land in the wrong fields.
     */
    private VersusMatch(Parcel in) {
        this.getResult = in.readString();
        this.roomId = in.readString();
        this.players = in.createTypedArrayList(BattlePlayer.CREATOR);
        this.self = in.readParcelable(BattlePlayer.class.getClassLoader());
        this.opponent = in.readParcelable(BattlePlayer.class.getClassLoader());

        this.phase = in.readInt();
        this.result = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getResult);
        dest.writeString(this.roomId);
        dest.writeTypedList(this.players);
        dest.writeParcelable(this.self, flags);
        dest.writeParcelable(this.opponent, flags);
        dest.writeInt(this.phase);
        dest.writeInt(this.result);

    }

    public static final Creator<VersusMatch>
            CREATOR = new Creator<VersusMatch>() {
        @Override
        public VersusMatch createFromParcel(Parcel in) {
            return new VersusMatch(in);
        }

        @Override
        public VersusMatch[] newArray(int size) {
            return new VersusMatch[size];
        }
    };

}
