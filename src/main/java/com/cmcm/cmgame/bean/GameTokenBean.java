package com.cmcm.cmgame.bean;

/**
 * One channel's game token; expire_time is in seconds since the epoch.
 */
public class GameTokenBean {
    private String game_token;
    private long expire_time;

    public String getGame_token() {
        return game_token;
    }

    public long getExpire_time() {
        return expire_time;
    }
}
