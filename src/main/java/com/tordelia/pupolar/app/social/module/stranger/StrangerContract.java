/*
 * Pairs the view and presenter interfaces for the stranger list. The presenter delivers loaded
 * cards through showStrangers and signals an empty result through initPresenter.
 */
package com.tordelia.pupolar.app.social.module.stranger;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

import java.util.List;

public class StrangerContract {
    public interface StrangerView extends BaseView2<StrangerPresenter> {

        void showStrangers(List<BaseCardBean> contacts);

        void initPresenter();
    }

    public interface StrangerPresenter extends BasePresenter2 {

        void onResume();
    }
}
