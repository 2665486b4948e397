/*
 * Declares the interfaces that link the chat page's game panel fragment to its presenter. The view
 * reports user choices through the presenter methods. The presenter then drives the panel by
 * calling back into the view to show the game list, an invite countdown, a download, or an end
 * state such as a timeout or a block.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.List;

public class ChatPageContract {
    interface GameListPresenter extends BasePresenter2 {

        String getDownloadPath(String gameId);

        void cancelInvite();

        /**
         * Receives the thread id, thread type and agreement flag; the fragment calls it again
         * whenever a new intent arrives.
         */
        void init(long threadId, int threadType, boolean isAgreed);

        void joinGame(String gameId, boolean isInviter);

        void cancelDownload();

        void onResume();
        void onPause();
        void onDestroy();
    }

    interface GameListView extends BaseView2<ChatPageContract.GameListPresenter> {

        void updateCountDown(int time);

        void initView();

        void showTimeout();

        void showBlocked();

        void showBlockedBySelf();

        void showOtherCancelled();

        void setChatUser(UserProfile chatUser);

        void initPresenter();

        void showGames(List<MyGameResponse> games);

        void showCountDown(String gameId, boolean isInviter);

        void showDownload(String gameId, boolean isInviter);

    }
}
