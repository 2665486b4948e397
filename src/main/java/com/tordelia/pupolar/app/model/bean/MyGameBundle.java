package com.tordelia.pupolar.app.model.bean;

import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;

import java.util.List;
import java.util.Map;

/**
 * <h2>MyGameBundle</h2>
 * <p>Holds a list of games and three lookup maps of them.</p>
 */
public class MyGameBundle {
    public List<MyGameResponse> games;
    /**
     * The three maps index entries of games by generatorGameKey (all, source type 0, source
     * type 1) but are not filled here, so each stays null until assigned.
     */
    public Map<String, MyGameResponse> gamesByPackage;
    public Map<String, MyGameResponse> localGames;
    public Map<String, MyGameResponse> cloudGames;
}
