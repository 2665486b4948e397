/*
 * Holds two response shapes as inner classes. SignListReq has an int code, a list of SignBean and
 * an expand value, and CoinReq has a code and one CoinBean; each getRet returns code.
 */
package com.tordelia.pupolar.app.welfare.sign.bean;

import java.util.ArrayList;

public class WelfareListReq {

    public class SignListReq {
        private int code;
        private ArrayList<SignBean> data;
        private int expand;

        public int getRet() {
            return code;
        }

        public int getExpand() {
            return expand;
        }

        public ArrayList<SignBean> getDatas() {
            return data;
        }

    }

    public class CoinReq {

        private int code;
        private CoinBean data;

        public int getRet() {
            return code;
        }

        public CoinBean getData() {
            return data;
        }
    }
}
