/*
 * Uploads one game event record. run builds a RecordRequest from the game id and event code, and
 * adds the game version when GameDao finds the game. It then sends the request through ApiClient
 * and logs either outcome at debug level.
 */
package com.tordelia.pupolar.app.game.gameweb.record;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.entity.RecordRequest;
import com.tordelia.pupolar.app.util.Logger2;

public class RecordRunnable implements Runnable {
    private String gameId;
    private int event;

    public RecordRunnable(String gameId, int event) {
        this.gameId = gameId;
        this.event = event;
    }

    @Override
    public void run() {
        RecordRequest request = new RecordRequest();
        request.setGameId(gameId);
        request.setEvent(event);
        // A game that is not found only leaves the version unset; the record is still uploaded.
        GameInfo2 game = GameDao.getGame(AppContext.application, gameId);
        if (null != game) {
            request.setgVer(game.getGameVersion());
        }

        // Both callbacks only log, so a failed upload is not retried.
        ApiClient.uploadRecord(request, new ResponseListener() {
            @Override
            public void onResponse(int code, Object object) {
                Logger2.debug("RecordRunnable", "onSuccess = " + code + " msg = " + object);
            }

            @Override
            public void onError(int errCode, Object object) {
                Logger2.debug("RecordRunnable", "errcode = " + errCode + " msg = " + object);
            }


        });
    }
}
