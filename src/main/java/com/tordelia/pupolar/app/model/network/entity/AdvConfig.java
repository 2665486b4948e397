/*
 * Holds the server's ad configuration reply as Gson parses it: code and msg give the outcome, and
 * data carries a global id plus four lists of ad slots. The default, third-party and app lists
 * share AdBean's type and g fields through empty subclasses. game_ads instead groups per-game slot
 * lists whose entries add gm. Any list absent from the JSON stays null rather than empty, so check
 * each one before iterating.
 */
package com.tordelia.pupolar.app.model.network.entity;

import java.util.List;

/**
 * Reply of WALLET_INFO_URL: the ad unit ids (Gson; field names are the wire keys). type selects
 * the slot, g is the unit id and gm the game's own slot name.
 */
public class AdvConfig {

    private int code;
    private String msg;
    /**
     * Left null when the JSON has no "data" key.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String google_id;
        private List<DefaultAdsBean> default_ads;
        private List<ThirdAdsBean> third_ads;
        private List<AppAdsBean> app_ads;
        private List<GameAdsBean> game_ads;

        public String getGoogle_id() {
            return google_id;
        }

        public void setGoogle_id(String google_id) {
            this.google_id = google_id;
        }

        public List<DefaultAdsBean> getDefault_ads() {
            return default_ads;
        }

        public void setDefault_ads(List<DefaultAdsBean> default_ads) {
            this.default_ads = default_ads;
        }

        public List<ThirdAdsBean> getThird_ads() {
            return third_ads;
        }

        public void setThird_ads(List<ThirdAdsBean> third_ads) {
            this.third_ads = third_ads;
        }

        public List<AppAdsBean> getApp_ads() {
            return app_ads;
        }

        public void setApp_ads(List<AppAdsBean> app_ads) {
            this.app_ads = app_ads;
        }

        public List<GameAdsBean> getGame_ads() {
            return game_ads;
        }

        public void setGame_ads(List<GameAdsBean> game_ads) {
            this.game_ads = game_ads;
        }

        /**
         * Base for every slot entry. The subclasses only give each list its own element type, so
         * adding a field here adds it to all of them, including the game entries' AdsBean.
         */
        public static class AdBean {
            private int type;
            private String g;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getG() {
                return g;
            }

            public void setG(String g) {
                this.g = g;
            }
        }

        public static class DefaultAdsBean extends AdBean {
        }

        public static class ThirdAdsBean extends AdBean {
        }

        public static class AppAdsBean extends AdBean {
        }

        /**
         * Does not extend AdBean: it is a group of one game_id and its own ads list. Each entry in
         * that list is an AdsBean carrying type, g and gm.
         */
        public static class GameAdsBean {
            private String game_id;
            private List<AdsBean> ads;

            public String getGame_id() {
                return game_id;
            }

            public void setGame_id(String game_id) {
                this.game_id = game_id;
            }

            public List<AdsBean> getAds() {
                return ads;
            }

            public void setAds(List<AdsBean> ads) {
                this.ads = ads;
            }

            /**
             * gm stays null for an entry whose JSON lacks it.
             */
            public static class AdsBean extends AdBean {
                private String gm;

                public String getGm() {
                    return gm;
                }

                public void setGm(String gm) {
                    this.gm = gm;
                }
            }
        }
    }
}
