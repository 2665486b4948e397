package com.tordelia.pupolar.app.rank;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a game ranking: the rows, the paging values beside them and, when the server sends
 * it, the player's own entry.
 */
public class RankResult {

    private List<RankItem> items = new ArrayList<>();
    private int limit;
    private int total;
    private int page;
    private MyRankData myRank;

    public List<RankItem> getRankList() {
        return items;
    }

    public void setItems(List<RankItem> items) {
        this.items = items;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getTotalCount() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public MyRankData getMyRank() {
        return myRank;
    }

    public void setMyRank(MyRankData myRank) {
        this.myRank = myRank;
    }
}
