package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

/**
 * 原生回调，类似Promise
 */
public interface Callback {
}
