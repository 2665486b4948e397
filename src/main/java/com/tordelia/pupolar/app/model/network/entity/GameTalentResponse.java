/*
 * Holds one player's record in one game, filled by Gson. The same class serves both the user's own
 * record and the top player's, so nothing in an instance says which one it is. Besides the server
 * fields it carries hadImpl, a public UI flag that Java serialization keeps and that Gson would
 * also fill if the JSON had that key.
 */
package com.tordelia.pupolar.app.model.network.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A player's record in one game: the user's own ("self") or the top player's ("talent"),
 * as parsed from MY_GAMES / TALENT_GAMES.
 */
public class GameTalentResponse implements Serializable {

    /**
     * Set once the card showing this record has reported its impression.
     */
    public boolean hadImpl;

    private String gameId;
    /**
     * A String here, unlike the int account ids in the friend and login classes.
     */
    private String accountId;
    private String nickName;
    private String headerImg;
    /**
     * An int here, while the ranking rows keep score as a String, so a value moved between them
     * needs converting.
     */
    private int score;
    private int totalCount;
    private int winCount;
    private int rank;
    /**
     * Only the Java name differs: Gson reads and writes the key updatedAt, while toString prints
     * the field as updateTime.
     */
    @SerializedName("updatedAt")
    private long updateTime;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getWinCount() {
        return winCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * hadImpl is left out of the printed fields.
     */
    @Override
    public String toString() {
        return "GameTalentResponse{" +
                "gameId=" + gameId +
                ", accountId=" + accountId +
                ", nickName=" + nickName +
                ", headerImg=" + headerImg +
                ", score=" + score +
                ", totalCount=" + totalCount +
                ", winCount=" + winCount +
                ", rank=" + rank +
                ", updateTime=" + updateTime +
                '}';
    }
}
