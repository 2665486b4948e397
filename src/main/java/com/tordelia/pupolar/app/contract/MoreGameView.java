/*
 * Screen calls the presenter makes: showCards with the loaded cards, or onLoadFailed when the
 * repository reports none.
 */
package com.tordelia.pupolar.app.contract;

import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

import java.util.List;

public interface MoreGameView extends BaseView2<MoreGamePresenter> {

    void showCards(List<BaseCardBean> cards);

    void onLoadFailed();
}
