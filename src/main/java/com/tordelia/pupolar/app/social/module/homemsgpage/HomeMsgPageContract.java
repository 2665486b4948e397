/*
 * Declares the presenter and view interfaces for the home message page, with the view typed to
 * that presenter.
 */
package com.tordelia.pupolar.app.social.module.homemsgpage;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public class HomeMsgPageContract {
    public interface HomeMsgPagePresenter extends BasePresenter2 {
    }

    public interface HomeMsgPageView extends BaseView2<HomeMsgPagePresenter> {
    }

}
