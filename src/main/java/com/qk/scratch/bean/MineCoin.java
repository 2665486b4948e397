package com.qk.scratch.bean;

/**
 * The user's coin balance from /api/coin/query: {"totalRemainCoin":1200,"exRate":10000}.
 * exRate is the number of coins worth one yuan.
 */
public class MineCoin {

    private int totalRemainCoin;
    private float exRate;

    public int getTotalRemainCoin() {
        return totalRemainCoin;
    }

    public void setTotalRemainCoin(int totalRemainCoin) {
        this.totalRemainCoin = totalRemainCoin;
    }

    public float getExRate() {
        return exRate;
    }

    public void setExRate(float exRate) {
        this.exRate = exRate;
    }
}
