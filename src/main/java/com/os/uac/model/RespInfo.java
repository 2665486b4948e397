/*
 * parseJson turns a reply body into a fresh RespInfo and falls back to createCommonErrorResp on
 * empty or unparsable text; neither method changes the object it is called on.
 */
package com.os.uac.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply of the passport server. The body is JSON:
 * <pre>
 * {"rtn_code":0, "rtn_msg":"", "data":{"token":"..", "expire_time":86400, "account_id":"..",
 *  "uid":"..", "nick_name":"..", "logo_url":"..", "phone":"..", "wx_id":"..", "qq_id":"..",
 *  "wb_id":"..", "has_pwd":1, "acc_type":0, "dev_list":[{"dev_model":"..", "login_time":1588291200000}]}}
 * </pre>
 * rtn_code 0 is success; every data field is optional. expire_time is the token's lifetime in
 * seconds.
 */
public class RespInfo {

    /**
     * Stays -1 until a reply sets it, so a RespInfo that was never filled reads as a failure.
     */
    public int rtnCode = -1;
    public String rtnMsg;

    public String token;
    public long expireTime;
    public String accountId;
    public String uid;
    public String nickName;
    public String logoUrl;
    public String phoneNum;
    public String wxId;
    public String qqId;
    public String wbId;
    public int hasPwd;
    public int accType;
    /**
     * Starts empty rather than null, so callers can loop over it even for error replies.
     */
    public ArrayList<DevInfo> devList = new ArrayList<>();

    /**
     * Parses a reply body; text that is no JSON gives rtnCode -1 with the error as message.
     */
    public RespInfo parseJson(String json) {
        RespInfo info = new RespInfo();
        if (TextUtils.isEmpty(json)) {
            return createCommonErrorResp(-1, "empty response");
        }
        try {
            JSONObject root = new JSONObject(json);
            // A reply that lacks rtn_code keeps -1 and counts as a failure.
            info.rtnCode = root.optInt("rtn_code", -1);
            info.rtnMsg = root.optString("rtn_msg", "");
            // Without a data object every data field keeps its default: null strings, 0 numbers
            // and an empty devList.
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                // Inside data, missing string keys become "" and missing numbers become 0, so a
                // present data object never leaves these fields null.
                info.token = data.optString("token", "");
                info.expireTime = data.optLong("expire_time", 0);
                info.accountId = data.optString("account_id", "");
                info.uid = data.optString("uid", "");
                info.nickName = data.optString("nick_name", "");
                info.logoUrl = data.optString("logo_url", "");
                info.phoneNum = data.optString("phone", "");
                info.wxId = data.optString("wx_id", "");
                info.qqId = data.optString("qq_id", "");
                info.wbId = data.optString("wb_id", "");
                info.hasPwd = data.optInt("has_pwd", 0);
                info.accType = data.optInt("acc_type", 0);
                JSONArray devs = data.optJSONArray("dev_list");
                if (devs != null) {
                    for (int i = 0; i < devs.length(); i++) {
                        // Items that aren't objects are skipped: for [{"dev_model":"A"}, 5] the
                        // list gets one DevInfo, with model "A" and login time 0.
                        JSONObject dev = devs.optJSONObject(i);
                        if (dev == null) {
                            continue;
                        }
                        DevInfo devInfo = new DevInfo();
                        devInfo.devModel = dev.optString("dev_model", "");
                        devInfo.devLoginTime = dev.optLong("login_time", 0);
                        info.devList.add(devInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when the text isn't a JSON object, for example "<html>", giving rtnCode -1
            // and the parser's message.
            return createCommonErrorResp(-1, "bad response: " + e.getMessage());
        }
        return info;
    }

    public RespInfo createCommonErrorResp(int code, String msg) {
        RespInfo info = new RespInfo();
        info.rtnCode = code;
        info.rtnMsg = msg;
        return info;
    }

    @Override
    public String toString() {
        // Prints only the code, message and uid.
        return "RespInfo{rtnCode=" + rtnCode + ", rtnMsg=" + rtnMsg + ", uid=" + uid + "}";
    }
}
