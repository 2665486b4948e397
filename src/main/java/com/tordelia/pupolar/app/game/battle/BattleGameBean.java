/*
 * Carries one battle game's identity, load path, runtime kind, host and guest players and
 * per-match score, rank and ready flags between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor walk the fields in one fixed order, and CREATOR rebuilds
 * instances from that stream when the bean travels in a Bundle, as GameRunningFragment.newInstance
 * does.
 */
package com.tordelia.pupolar.app.game.battle;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordelia.pupolar.app.battle.BattlePlayer;

public class BattleGameBean implements Parcelable {


    /**
     * Android finds this static CREATOR by name to unparcel the class; it delegates to the private
     * constructor so the read order is kept in one place.
     */
    public static final Creator<BattleGameBean> CREATOR = new Creator<BattleGameBean>() {
        @Override
        public BattleGameBean createFromParcel(Parcel in) {
            return new BattleGameBean(in);
        }

        @Override
        public BattleGameBean[] newArray(int size) {
            return new BattleGameBean[size];
        }
    };
    private String gameId;
    private String gamePath;
    private String gameName;
    private String gameIcon;
    /**
     * Travels through the parcel, but the running screen picks its engine from gameTag rather than
     * from this field.
     */
    private int runtimeType;
    private BattlePlayer hostPlayer;
    private BattlePlayer guestPlayer;

    private int score;
    private int rank;
    private boolean ready;
    /**
     * GameRunningFragment passes this to Integer.valueOf to choose the game engine, so it must
     * hold a decimal integer; a null or non-numeric tag throws NumberFormatException there.
     */
    private String gameTag;
    private String gameExtra;

    public BattleGameBean() {
    }

    public String getGamePath() {
        return gamePath;
    }

    public void setGamePath(String gamePath) {
        this.gamePath = gamePath;
    }

    public int getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(int runtimeType) {
        this.runtimeType = runtimeType;
    }

    public String getGameTag() {
        return gameTag;
    }

    public void setGameTag(String gameTag) {
        this.gameTag = gameTag;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public void setGameExtra(String gameExtra) {
        this.gameExtra = gameExtra;
    }

    public BattlePlayer getHostPlayer() {
        return hostPlayer;
    }

    public void setHostPlayer(BattlePlayer hostPlayer) {
        this.hostPlayer = hostPlayer;
    }

    public BattlePlayer getGuestPlayer() {
        return guestPlayer;
    }

    public void setGuestPlayer(BattlePlayer guestPlayer) {
        this.guestPlayer = guestPlayer;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeString(gamePath);
        dest.writeString(gameName);
        dest.writeString(gameIcon);
        dest.writeInt(runtimeType);
        dest.writeString(gameTag);
        dest.writeString(gameExtra);
        dest.writeParcelable(hostPlayer, flags);
        dest.writeParcelable(guestPlayer, flags);

        dest.writeInt(score);
        dest.writeInt(rank);
        // Parcel has no boolean write here, so ready goes out as one byte, 1 for true and 0 for
        // false.
        dest.writeByte((byte)(ready ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel wrote; BattlePlayer's class loader is passed so the
     * nested player parcelables can be resolved.
     */
    private BattleGameBean(Parcel in) {
        gameId = in.readString();
        gamePath = in.readString();
        gameName = in.readString();
        gameIcon = in.readString();
        runtimeType = in.readInt();
        gameTag = in.readString();
        gameExtra = in.readString();
        hostPlayer = in.readParcelable(BattlePlayer.class.getClassLoader());
        guestPlayer = in.readParcelable(BattlePlayer.class.getClassLoader());

        score = in.readInt();
        rank = in.readInt();
        // Any nonzero byte counts as ready, matching the 1 or 0 written above.
        ready = in.readByte() != 0;
    }

}
