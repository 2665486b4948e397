/*
 * Callbacks the friend-request presenter uses to show the loaded request cards, or an empty state
 * when there are none.
 */
package com.tordelia.pupolar.app.social.module.newfriend;

import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

import java.util.List;

public interface NewFriendView extends BaseView2<NewFriendPresenter> {
    void showFriendList(List<BaseCardBean> friendListBean);

    void showEmptyView();
}
