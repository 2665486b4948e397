/*
 * Callbacks a card receives as its host resumes, pauses and is destroyed.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

/**
 * 游戏card
 * 
 */
public interface CardLifecycle {
	void onResume();

	void onPause();

	void onDestroy();

}
