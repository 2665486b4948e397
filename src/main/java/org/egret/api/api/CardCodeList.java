/*
 * Parses a "cardList" array into card id and code pairs, then hands the request to the platform
 * handler or the FallbackApi default; invoke answers with a failure and no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取代码券接口
 */
public final class CardCodeList extends FallbackApi {
    public static class CardCode {
        public String cardId;
        public String code;

        private CardCode() {
        }
    }

    /**
     * Null until onParams runs; afterwards its length equals the incoming array's.
     */
    public CardCode[] cards;

    public void invoke() {
        this.sendFail(null);
    }

    @Override
    protected void onParams(JSONObject param) throws JSONException {
        JSONArray cardList = param.getJSONArray("cardList");
        if (cardList != null) {
            this.cards = new CardCode[cardList.length()];
            for (int i = 0; i < cardList.length(); i++) {
                // getJSONObject and getString throw if an item is not an object or lacks cardId or
                // code, which ends parsing with the later slots left null.
                JSONObject item = cardList.getJSONObject(i);
                CardCode card = new CardCode();
                card.cardId = item.getString("cardId");
                card.code = item.getString("code");
                this.cards[i] = card;
            }
        }
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleCardCodeList(this);
        } else {
            super.execute();
        }
    }
}
