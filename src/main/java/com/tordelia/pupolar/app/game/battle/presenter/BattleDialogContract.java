/*
 * Pairs a dialog view that shows either a code with info or a plain message with a presenter that
 * handles the confirm action.
 */
package com.tordelia.pupolar.app.game.battle.presenter;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public class BattleDialogContract {
    public interface DialogView extends BaseView2<DialogPresenter>{
        void initView();
        void showCode(int code, String info);

        void showMessage(String message);
    }
    public interface DialogPresenter extends BasePresenter2{
        void onConfirm();
    }

}
