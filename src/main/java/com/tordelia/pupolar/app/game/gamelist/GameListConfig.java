package com.tordelia.pupolar.app.game.gamelist;

/**
 * Shared state of the game lists: the scroll state of the list being scrolled, as RecyclerView
 * reports it (0 idle, 1 dragging, 2 settling). Cards ignore clicks while it is not idle.
 */
public class GameListConfig {

    private static volatile GameListConfig instance;

    private volatile int scrollState;

    private GameListConfig() {
    }

    public static GameListConfig getInstance() {
        if (instance == null) {
            synchronized (GameListConfig.class) {
                if (instance == null) {
                    instance = new GameListConfig();
                }
            }
        }
        return instance;
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    public int getScrollState() {
        return scrollState;
    }
}
