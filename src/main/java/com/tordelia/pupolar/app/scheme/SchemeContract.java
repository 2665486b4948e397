/*
 * Declares the paired presenter and view interfaces through which the scheme dispatch screen and
 * its presenter talk.
 */
package com.tordelia.pupolar.app.scheme;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public class SchemeContract {

    interface SchemePresenter extends BasePresenter2 {
    }

    //view
    interface SchemeView extends BaseView2<SchemePresenter> {

        public void close();
    }

}
