/*
 * Header card of type 5 holding banner games and friend recommendations; both lists stay null
 * until assigned.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;

import java.util.List;

public class HeaderBean extends BaseCardBean {
    public List<GameBean> mBannerItems;
    public List<FriendRecommendResponse> mFriendRecommends;

    public HeaderBean() {
        super(5);
    }
}
