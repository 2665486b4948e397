/*
 * Declares the pair of interfaces that connect the add-friend screen to its presenter: the view
 * receives a recommendation list, and the presenter is released and handles activity results.
 */
package com.tordelia.pupolar.app.share;

import android.content.Intent;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;

import java.util.List;

public class AddFriendContract {
    interface View2 extends BaseView2<Presenter> {
        void showFriendRecommendations(List<FriendRecommendResponse> result);
    }

    interface Presenter extends BasePresenter2 {
        void release();

        /**
         * Forwards an activity result so the presenter can open a chat once a picker returns.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }
}
