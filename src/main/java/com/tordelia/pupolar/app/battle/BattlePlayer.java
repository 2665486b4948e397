package com.tordelia.pupolar.app.battle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One player of a battle room, as the match-success push lists it (MatchJsonParser): account id,
 * nickname, avatar url, sex (1 female, 2 male), ai (0 for a real user) and the AI's rank.
 */
public class BattlePlayer implements Parcelable {

    public String accountId;

    public String nickName;

    public String headerImg;

    public int sex;

    public int ai;

    public int aiRank;

    public BattlePlayer() {
    }

    protected BattlePlayer(Parcel in) {
        accountId = in.readString();
        nickName = in.readString();
        headerImg = in.readString();
        sex = in.readInt();
        ai = in.readInt();
        aiRank = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(nickName);
        dest.writeString(headerImg);
        dest.writeInt(sex);
        dest.writeInt(ai);
        dest.writeInt(aiRank);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BattlePlayer> CREATOR = new Creator<BattlePlayer>() {
        @Override
        public BattlePlayer createFromParcel(Parcel in) {
            return new BattlePlayer(in);
        }

        @Override
        public BattlePlayer[] newArray(int size) {
            return new BattlePlayer[size];
        }
    };

    @Override
    public String toString() {
        return "[accountId]" + accountId + "[nickName]" + nickName + "[ai]" + ai;
    }
}
