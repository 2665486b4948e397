/*
 * Pairs a friend list view, which receives the cards to show, with a presenter that is also told
 * about the host's resume and destroy.
 */
package com.tordelia.pupolar.app.social.module.friendlist;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

import java.util.List;

public class FriendListContract {

    public interface View2 extends BaseView2<FriendListContract.Presenter> {
        void showFriends(List<BaseCardBean> friendList);
    }

    public interface Presenter extends BasePresenter2 {

        void onResume();

        void onDestroy();

    }
}
