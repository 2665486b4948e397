/*
 * Receives a LoadCompletePromise; the factory checks this interface first, so it beats any other.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.LoadCompletePromise;

/**
 * 界面加载完毕后回调
 */
public interface ViewCallback extends Callback {

    void onView(LoadCompletePromise task);
}
