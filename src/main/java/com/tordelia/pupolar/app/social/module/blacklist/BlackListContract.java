/*
 * Declares the view and presenter pair for the black list screen: the presenter loads entries and
 * the view receives them through showBlackList.
 */
package com.tordelia.pupolar.app.social.module.blacklist;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.social.msg.BlackListBean;

import java.util.List;

public class BlackListContract {

    interface BlackListView extends BaseView2<BlackListPresenter> {

        void showBlackList(List<BlackListBean> blackList);
    }

    interface BlackListPresenter extends BasePresenter2 {
    }
}
