/*
 * Immutable value for one user in search results: a numeric id, an avatar image reference and a
 * nickname, all set once in the constructor. The search adapter uses the id for friend-state
 * checks and to open the user's profile or a chat.
 */
package com.tordelia.pupolar.app.share.search;

public class SearchResult {
    private long id;
    private String headerImg;
    private String nickName;

    public SearchResult(long id, String headerImg, String nickName) {
        this.id = id;
        this.headerImg = headerImg;
        this.nickName = nickName;
    }

    public long getId() {
        return id;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "id=" + id +
                ", headerImg='" + headerImg + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
