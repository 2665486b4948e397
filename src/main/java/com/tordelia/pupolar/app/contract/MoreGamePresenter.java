/*
 * Presenter type for the game picker; adds nothing to BasePresenter2.
 */
package com.tordelia.pupolar.app.contract;

import com.tordelia.pupolar.app.base.BasePresenter2;

public interface MoreGamePresenter extends BasePresenter2 {
}
