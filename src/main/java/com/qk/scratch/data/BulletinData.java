package com.qk.scratch.data;

import com.qk.scratch.bean.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Builds the winners shown on the board from the avatar list of /api/avatar/list. The server
 * sends only avatars; each gets a masked phone-style name, a place and a token amount drawn at
 * random.
 */
public class BulletinData {

    private static final String[] PLACES = {
            "北京", "上海", "广州", "深圳", "重庆", "成都", "杭州", "武汉", "西安", "南京",
            "天津", "苏州", "长沙", "郑州", "山西太原", "山东济南", "福建厦门", "辽宁沈阳"
    };

    private static final String[] PREFIXES = {"130", "133", "135", "138", "150", "156", "177", "186", "189"};

    private static volatile BulletinData sInstance;

    private final Random mRandom = new Random();

    private BulletinData() {
    }

    public static BulletinData getInstance() {
        if (sInstance == null) {
            synchronized (BulletinData.class) {
                if (sInstance == null) {
                    sInstance = new BulletinData();
                }
            }
        }
        return sInstance;
    }

    /**
     * One user per avatar entry. An entry is either the URL itself or an object holding it under
     * "url" or "avatar"; an object may also carry "name", "local" and "addToken", which are used
     * as given.
     */
    public List<User> randomUser(JSONArray avatars) {
        List<User> users = new ArrayList<>();
        if (avatars == null) {
            return users;
        }
        for (int i = 0; i < avatars.length(); i++) {
            String url = "";
            String name = null;
            String local = null;
            int addToken = -1;
            Object item = avatars.opt(i);
            if (item instanceof JSONObject) {
                JSONObject jo = (JSONObject) item;
                url = jo.optString("url", jo.optString("avatar", ""));
                name = jo.optString("name", null);
                local = jo.optString("local", null);
                addToken = jo.optInt("addToken", -1);
            } else if (item != null) {
                url = String.valueOf(item);
            }
            if (name == null) {
                name = PREFIXES[mRandom.nextInt(PREFIXES.length)] + "****"
                        + String.format("%04d", mRandom.nextInt(10000));
            }
            if (local == null) {
                local = PLACES[mRandom.nextInt(PLACES.length)];
            }
            if (addToken < 0) {
                // 1000 to 20000 in steps of 500
                addToken = (2 + mRandom.nextInt(39)) * 500;
            }
            users.add(new User(name, local, url, addToken));
        }
        return users;
    }
}
