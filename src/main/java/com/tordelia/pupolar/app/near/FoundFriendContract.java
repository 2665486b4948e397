/*
 * Pairs the view and presenter interfaces for the found-friend screen. The presenter requests the
 * first page and later pages and handles location permission and activity results. The view
 * receives each page, the loading state, dialogs and the nearby-label toggle.
 */
package com.tordelia.pupolar.app.near;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;

import java.util.List;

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

        /**
         * The presenter calls this once location permission is held and nearby friends can be
         * loaded.
         */
        void hideNearLabel();
    }

    //MvpPresenter
    interface FoundFriendPresenter extends BasePresenter2 {
        /**
         * request top first page
         */
        void refresh();

        /**
         * request top other page
         */
        void loadFriends(int page, int size);

        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void loadNearFriends();

        /**
         * True when location permission is held, which is the presenter's condition for requesting
         * further pages.
         */
        boolean canLoadMore();

        void release();
    }
}
