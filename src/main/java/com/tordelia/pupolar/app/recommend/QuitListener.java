/*
 * Two callbacks the quit dialog invokes when the player quits or launches a recommended game.
 */
package com.tordelia.pupolar.app.recommend;

public interface QuitListener {
    void onCancel();
    void onConfirm();
}
