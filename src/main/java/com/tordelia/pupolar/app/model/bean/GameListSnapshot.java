package com.tordelia.pupolar.app.model.bean;

import java.util.List;
import java.util.Map;

/**
 * <h2>GameListSnapshot</h2>
 * <p>Holds a game list, its groups and a lookup map of games by key.</p>
 */
public class GameListSnapshot {
    /**
     * Public fields with no defaults; each stays null until assigned.
     */
    public List<GameInfo2> games;
    public List<GameGroup> groups;
    public Map<String, GameInfo2> gamesByKey;
}
