/*
 * Serves as both the Gson target for a ranking row and the list's display model. Two setter pairs
 * write the same field: setHeaderImg and setAvatarUrl both set headerImg, and setAccountId and
 * setUserId both set accountId. Either the JSON names or the app-side names can be used, and the
 * last call wins.
 */
package com.tordelia.pupolar.app.rank;

/**
 * One row of a ranking. The server fills the player fields; the lists set the rank from the row
 * position and mark the header row (the player's own entry on top) and the player's own rows.
 */
public class RankItem {

    private String headerImg;
    private String nickName;
    private String score;
    private int accountId;
    private int totalCount;
    private int winCount;
    private long updatedAt;
    /**
     * Stays 0 until the list assigns a position, so a row never given one reads as rank 0.
     */
    private int rank;
    /**
     * header and self are separate flags. The header row is the player's own entry, so both can be
     * true on the same item.
     */
    private boolean header;
    private boolean self;
    /**
     * Only stored here: RankItemDecoration draws its divider after every attached row without
     * reading this flag.
     */
    private boolean divider;

    public String getAvatarUrl() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.headerImg = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public void setUserId(int userId) {
        this.accountId = userId;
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

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean hasDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }
}
