package com.tordelia.pupolar.app.game.fragment;

/**
 * 替换Fragment的回调
 */
public interface ReplaceFragmentCallback {
}
