package com.tordelia.pupolar.app.rank;

/**
 * A player's record in one game: score, wins and games played.
 */
public class RankInfo {

    protected int score;
    protected int winCount;
    protected int totalCount;

    public int getScore() {
        return score;
    }

    public int getWins() {
        return winCount;
    }

    public int getTotal() {
        return totalCount;
    }
}
