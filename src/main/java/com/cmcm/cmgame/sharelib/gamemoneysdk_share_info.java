package com.cmcm.cmgame.sharelib;

import com.cmcm.cmgame.report.ReportSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report table of the share panel. shareAction: "1" panel shown, "2" shared, "3" cancelled.
 */
public class gamemoneysdk_share_info {
    public void reportShareAction(CmShareBean bean, String shareAction) {
        JSONObject data = new JSONObject();
        try {
            data.put("game_id", bean.getGameId());
            data.put("scene_id", bean.getAction());
            data.put("media", bean.getMedia());
            data.put("share_action", shareAction);
        } catch (JSONException e) {
            return;
        }
        ReportSender.send("gamemoneysdk_share_info", data);
    }
}
