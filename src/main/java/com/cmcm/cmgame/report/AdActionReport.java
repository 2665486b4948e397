package com.cmcm.cmgame.report;

/**
 * Ad life-cycle events (1 show, 2 click, 4 no ad, 20 close, 21 load error, ...).
 */
public class AdActionReport {
    public void reportAdAction(String gameName, String adId, String adTitle, byte action, String slotName,
                               String pageName, String adType, String adSource) {
        ReportSender.send("gamesdk_ad_action", ReportSender.row(
                "game_name", gameName, "ad_id", adId, "ad_title", adTitle, "action", (int) action,
                "slot_name", slotName, "page_name", pageName, "ad_type", adType, "ad_source", adSource));
    }
}
