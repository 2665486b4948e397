/*
 * Holds the opponent's profile and record for a match. Score, win and total counts live in
 * RankInfo's protected fields; RankInfo offers only getters, and this class adds the setters. Gson
 * also fills inherited fields, so those JSON keys land in the RankInfo fields.
 */
package com.tordelia.pupolar.app.rank;

/**
 * The opponent's record for a match, as the ranking-match response gives it.
 */
public class RankMatchInfo extends RankInfo {

    /**
     * A String here, as in GameTalentResponse, unlike the int account ids in RankItem and
     * MyRankData.
     */
    private String accountId;
    private String headerImg;
    private String nickName;
    private int sex;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getHeaderImg() {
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
