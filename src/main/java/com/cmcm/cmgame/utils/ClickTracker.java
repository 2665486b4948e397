package com.cmcm.cmgame.utils;

import android.text.TextUtils;

import com.cmcm.cmgame.ad2.AdActivityUtils;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.ReportItem;
import com.cmcm.cmgame.report.ReportSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game clicks in the SDK's lists.
 */
public class ClickTracker {

    /**
     * Reports where a game was clicked.
     */
    public static void track(GameInfo info, ReportItem item) {
        if (info == null || item == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("game_id", info.getGameId());
            data.put("item_id", item.itemId);
            data.put("action", item.action);
            data.put("scene", item.scene);
            data.put("pos_x", item.posX);
            data.put("pos_y", item.posY);
        } catch (JSONException e) {
            return;
        }
        ReportSender.send("gamesdk_game_click", data);
    }

    /**
     * Opens the clicked game. Empty placeholder cells (no game id) do nothing.
     */
    public static void handleGameClick(GameInfo info, ReportItem item) {
        if (info == null || TextUtils.isEmpty(info.getGameId())) {
            return;
        }
        AdActivityUtils.launchH5Game(AppConfig2.getContext(), info, item);
    }
}
