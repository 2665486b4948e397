/*
 * Converts the cached related-game entries for one game into GameInfo rows for the search adapter.
 * Ids the cache cannot resolve are dropped, and each kept row is marked as a plain game row.
 */
package com.cmcm.cmgame.search;

import com.cmcm.cmgame.ad.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class RelatedGameLoader {
    public ArrayList<GameInfo> loadRelatedGames(String gameId) {
        List<CmRelatedGameBean> relatedGames = GameDataCache.getRelatedGames(gameId);

        // A missing or empty related list gives null, not an empty list; a non-empty list whose
        // ids all fail gives an empty list.
        if (relatedGames != null && relatedGames.size() > 0) {
            ArrayList<GameInfo> gameInfoList = new ArrayList<>();
            for (int i = 0; i < relatedGames.size(); i++) {
                CmRelatedGameBean data = relatedGames.get(i);
                GameInfo info = GameDataCache.findGameById(data.getGameId());
                if (info != null) {
                    // Show type 0 makes GameSearchAdapter render this entry as a game row rather
                    // than a title.
                    info.setShowType(0);
                    gameInfoList.add(info);
                }
            }
            return gameInfoList;
        }


        return null;
    }
}
