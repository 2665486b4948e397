/*
 * Converts GameInfo objects obtained from a_2 into the app's GameInfo2 model, copying only the
 * game id (as source id), name and square icon URL. After a removal through a_2, it reports
 * account base data via EventReporter.
 */
package com.tordelia.pupolar.app.model.stats;

import com.cmcm.cmgame.a_2;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.util.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class GameDataHelper {

    public static GameInfo2 getGameModel(String gameId) {
        GameInfo gameInfo = a_2.a(gameId);
        return toGameModel(gameInfo);
    }

    public static GameInfo2 toGameModel(GameInfo gameInfo) {
        GameInfo2 gameInfoModel = new GameInfo2();
        gameInfoModel.setSourceId(gameInfo.getGameId());
        gameInfoModel.setName(gameInfo.getName());
        gameInfoModel.setIconUrl(gameInfo.getIconUrlSquare());
        return gameInfoModel;
    }

    public static void removeGame(String gameId) {
        a_2.b(gameId);
        EventReporter.reportBaseDataAccount();
    }

    public static List<GameInfo2> getGameList() {
        List<GameInfo2> gameInfoModels = null;
        List<GameInfo> gameList = a_2.k();
        // Returns null, not an empty list, when a_2.k() gives null or no games, so callers must
        // check for null.
        if (gameList != null && gameList.size() > 0) {
            gameInfoModels = new ArrayList<>();
            for (GameInfo gameInfo : gameList) {
                GameInfo2 gameInfoModel = toGameModel(gameInfo);
                gameInfoModels.add(gameInfoModel);
            }
        }
        return gameInfoModels;
    }
}
