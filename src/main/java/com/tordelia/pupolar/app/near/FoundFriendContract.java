package com.tordelia.pupolar.app.near;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;

import java.util.List;

/**
 * Pairs the found-friend view with its presenter.
 */
public class FoundFriendContract {

    //MvpView
    interface FoundFriendView extends BaseView2<FoundFriendPresenter> {
        /**
         * show top first page
         */
        void showFirstPageFriends(List<FoundFriendResponse> friends);

        /**
         * show top other page
         */
        void showMoreFriends(int page, List<FoundFriendResponse> friends);

        void showConfirmDialog(String message);

        void showLoading();

        void hideLoading();

        void hideNearLabel();
    }

    //MvpPresenter
    interface FoundFriendPresenter extends BasePresenter2 {
        /**
         * request top first page
         */
        void requestFoundFriends();

        /**
         * request top other page
         */
        void requestFriendPage(int page, int size);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Forwarded from the activity's permission callback, together with the request code.
         */
        void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void loadLocation();

        boolean hasLocationPermission();

        void onDestroy();
    }
}
