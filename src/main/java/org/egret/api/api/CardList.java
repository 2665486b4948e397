/*
 * Parses a "cardList" array into card entries and passes the request to the platform handler or
 * the FallbackApi default; invoke replies with a failure carrying no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取卡券
 */
public final class CardList extends FallbackApi {
    public static class CardItem {
        public String cardId;
        public String cardExt;

        private CardItem() {
        }
    }

    public CardItem[] cards;

    public void invoke() {
        this.sendFail(null);
    }

    @Override
    protected void onParams(JSONObject param) throws JSONException {
        JSONArray cardList = param.getJSONArray("cardList");
        if (cardList != null) {
            // Sized to the incoming array and filled in order; a bad item throws out of onParams
            // and leaves the later slots null.
            this.cards = new CardItem[cardList.length()];
            for (int i = 0; i < cardList.length(); i++) {
                JSONObject item = cardList.getJSONObject(i);
                CardItem card = new CardItem();
                card.cardId = item.getString("cardId");
                // cardExt可能是JSONObject也可能是字符串，统一保存为字符串
                JSONObject cardExtObj = item.optJSONObject("cardExt");
                // For example, a cardExt of {"a": 1} is stored as the text {"a":1}, while a plain
                // string is kept as given; a missing cardExt makes getString throw.
                if (cardExtObj != null) {
                    card.cardExt = cardExtObj.toString();
                } else {
                    card.cardExt = item.getString("cardExt");
                }
                this.cards[i] = card;
            }
        }
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleCardList(this);
        } else {
            super.execute();
        }
    }
}
