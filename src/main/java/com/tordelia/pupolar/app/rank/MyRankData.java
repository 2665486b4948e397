/*
 * Holds the player's own ranking entry as Gson parses it. The fields and setters keep the JSON
 * names headerImg, rankId and accountId, while the getters use app-side names: getAvatarUrl,
 * getRank and getUserId. Renaming a field therefore changes the parsed key, whatever the getter is
 * called.
 */
package com.tordelia.pupolar.app.rank;

/**
 * The player's own entry in a ranking ("me" in the ranking response).
 */
public class MyRankData {

    private String headerImg;
    private String nickName;
    /**
     * Comes from the server, unlike RankItem, where the list assigns the rank from the row
     * position.
     */
    private int rankId;
    /**
     * A String, as in RankItem, so numeric comparisons or sorting need a parse first.
     */
    private String score;
    private int accountId;
    private int totalCount;
    private int winCount;
    private long updatedAt;

    public String getAvatarUrl() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRank() {
        return rankId;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getUserId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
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

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
