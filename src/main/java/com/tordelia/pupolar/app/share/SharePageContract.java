/*
 * Declares the share page's view and presenter interfaces: toasts, the friend list, a loading
 * indicator and a permission callback on the view, and recommendation saving, permission and
 * activity results, and lifecycle hooks on the presenter.
 */
package com.tordelia.pupolar.app.share;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;

import java.util.List;

public class SharePageContract {
    interface View2 extends BaseView2<Presenter> {
        void showToast(String msg, int type);

        void showFriends(List<FriendRecommendResponse> result);

        void showLoading();

        void hideLoading();

        /**
         * Called after a granted location permission has been handled, whether a saved location
         * existed or not.
         */
        void onPermissionHandled();
    }

    interface Presenter extends BasePresenter2 {
        void addFriends(List<FriendRecommendResponse> result);

        void release();

        /**
         * Receives the runtime permission callback so the presenter can decide between fetching
         * now and waiting for a location fix.
         */
        void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void handleActivityResult(int requestCode, int resultCode, Intent data);

        boolean isLocationEnabled();

        void onResume();

        void destroy();
    }
}
