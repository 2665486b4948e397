/*
 * Pairs the message-list view, which shows conversation cards, a pending count or an empty state,
 * with a presenter that receives the screen's onResume and onDestroy calls.
 */
package com.tordelia.pupolar.app.social.module.msglist;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

import java.util.List;

public class MsgListContract {
    public interface MsgListView extends BaseView2<MsgListPresenter> {

        void showMsgList(List<BaseCardBean> msgList);

        void showPendingCount(int pending);

        void showEmptyView();
    }

    public interface MsgListPresenter extends BasePresenter2 {
        void onResume();

        void onDestroy();
    }
}
