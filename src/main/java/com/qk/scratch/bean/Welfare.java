package com.qk.scratch.bean;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * One scratch card of the /api/scratch list. Gson fills it from the server JSON, e.g.
 * {"id":3,"title":"5000","icon":"","openTime":"12:00","startTime":"2020-05-01 12:00:00",
 * "rewardType":1,"buildPrize":{"quantity":500,"image":"","level":2},"coin":0}.
 * rewardType 1 means the card carries buildPrize; any other type pays coin.
 */
public class Welfare implements Comparable<Welfare> {

    private int id;
    private String title;
    private String icon;
    /**
     * "HH:mm" of the day from which the card can be scratched.
     */
    private String openTime;
    private Date startTime;
    private int rewardType;
    private Prize buildPrize;
    private int coin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public Prize getBuildPrize() {
        return buildPrize;
    }

    public void setBuildPrize(Prize buildPrize) {
        this.buildPrize = buildPrize;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /**
     * Earlier start time first; a card without a start time goes last; equal times by id.
     */
    @Override
    public int compareTo(@NonNull Welfare other) {
        if (startTime != null && other.startTime != null) {
            int c = startTime.compareTo(other.startTime);
            if (c != 0) {
                return c;
            }
        } else if (startTime != null) {
            return -1;
        } else if (other.startTime != null) {
            return 1;
        }
        return Integer.compare(id, other.id);
    }

    @Override
    public String toString() {
        return "Welfare{id=" + id + ", title=" + title + ", openTime=" + openTime
                + ", rewardType=" + rewardType + ", coin=" + coin + "}";
    }
}
