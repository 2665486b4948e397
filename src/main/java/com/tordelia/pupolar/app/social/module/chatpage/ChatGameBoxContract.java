package com.tordelia.pupolar.app.social.module.chatpage;

import android.content.Intent;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.social.msg.MsgBean;

import java.util.List;

/**
 * Contract for the chat game box: favorites list, game start, invites, and activity results passed
 * on from the host.
 */
public class ChatGameBoxContract {

    interface ChatGameBoxView extends BaseView2<ChatGameBoxPresenter> {

        void showInviteDialog(String gameId, String gameName);
        void initView();

        void initPresenter();
    }

    interface ChatGameBoxPresenter extends BasePresenter2 {

        boolean isInviteEnabled();
        void dismiss();

        void openGameBox();
        void showGameList();
        void startGame(String gameId);

        void refreshFavorites();
        void onItemSelected(int position);

        void loadFavorites();

        List<MsgBean> getFavoriteGames();
        void removeFavorite(String gameId);
        void cancelInvite(String gameId);
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }
}
