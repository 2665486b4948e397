/*
 * Declares a view type that adds nothing to the raw BaseView2 contract.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.app.base.BaseView2;

public interface BattleViewStub extends BaseView2 {
}
