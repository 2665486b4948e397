package com.qk.scratch.bean;

/**
 * One winner on the board and in the marquee: a masked name, a place, an avatar URL and the
 * tokens won.
 */
public class User {

    private String name;
    private String local;
    private String avatarUrl;
    private int addToken;

    public User(String name, String local, String avatarUrl, int addToken) {
        this.name = name;
        this.local = local;
        this.avatarUrl = avatarUrl;
        this.addToken = addToken;
    }

    public String getName() {
        return name;
    }

    public String getLocal() {
        return local;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getAddToken() {
        return addToken;
    }
}
