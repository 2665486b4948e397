/*
 * Static parsers that turn server JSON response bodies into the app's beans, lists and maps. Most
 * responses share one envelope: an integer "code", where 0 means success, and a payload under
 * "data". Most public methods check that code first, then walk the payload with optX reads, so
 * missing fields fall back to the library defaults. On a non-zero code or a parse error, list and
 * map parsers return an empty or partly filled collection, while some object parsers return null.
 * The private and helper parsers (parseDataObject, parseBannerGame, parseAdMap, parseTypeValueMap,
 * parseNetTypeGameIds, parseGameTalent) are reused by the public ones, and apart from TAG no state
 * is shared, so calls need no order.
 */
package com.tordelia.pupolar.app.model.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tordelia.pupolar.app.base.GlobalConfigLoader.GlobalConfig;
import com.tordelia.pupolar.app.game.battle.EmojiManager.EmojiRemoteItem;
import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.model.bean.GameGroup;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.GameListResult;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.model.network.entity.GameTalentResponse;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.push.model.NotificationBean;
import com.tordelia.pupolar.app.rank.MyRankData;
import com.tordelia.pupolar.app.rank.RankItem;
import com.tordelia.pupolar.app.rank.RankMatchInfo;
import com.tordelia.pupolar.app.rank.RankResult;
import com.tordelia.pupolar.app.share.search.SearchResultInfos;
import com.tordelia.pupolar.app.social.msg.BlackListBean;
import com.tordelia.pupolar.app.social.util.ImMessageFactory;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskListReq;
import com.tordelia.pupolar.app.welfare.withdarwrecord.bean.WithDrawRecordBean;
import com.tordelia.pupolar.app.welfare.withdarwrecord.bean.WithdrawItemBean;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawBean;
import com.tordelia.pupolar.app.welfare.withdrawal.data.bean.WithDrawStatusBean;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResultParser {

    private static final String TAG = "ServerResultParser";

    /**
     * Returns the envelope's "data" object only when "code" is 0. It returns null when the code is
     * non-zero or missing (the default is -1), when "data" is absent or not an object, or when the
     * body can't be parsed. parseGlobalConfig and parseToken use this null as their only failure
     * signal.
     */
    private static final JSONObject parseDataObject(String resultString) {
        JSONObject dataObject = null;
        try {
            JSONObject result = new JSONObject(resultString);
            int code = result.optInt("code", -1);
            if (code == 0) {
                dataObject = result.optJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Reads the top-level "code" without checking "data". The result is -1 both when the field is
     * missing and when the body is not valid JSON, so a caller can't tell those two cases apart
     * from a server that sends -1.
     */
    public static final int parseCodeOrDefault(String resultStr) {
        int code = -1;
        try {
            JSONObject objCode = new JSONObject(resultStr);
            code = objCode.optInt("code", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
    /**
     * Same steps and results as parseCodeOrDefault: -1 when "code" is missing or the body fails to
     * parse.
     */
    public static final int parseCodeValue(String resultStr) {
        int code = -1;
        try {
            JSONObject objCode = new JSONObject(resultStr);
            code = objCode.optInt("code", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
    /**
     * Same steps and results as parseCodeOrDefault, returning -1 on a missing code or unparsable
     * body.
     */
    public static final int parseCodeField(String resultStr) {
        int code = -1;
        try {
            JSONObject objCode = new JSONObject(resultStr);
            code = objCode.optInt("code", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
    /**
     * Builds one UserProfile per element of the "data" array, taking the account id from
     * "applyAccount". Missing numeric fields become 0 through optInt/optLong. A non-object element
     * makes getJSONObject throw; the catch then returns the profiles built before it.
     */
    public static final List<UserProfile> parseApplyList(String resultStr) {
        List<UserProfile> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(resultStr);
            int code = object.optInt("code", -1);
            if (code != 0) return list;
            JSONArray array = object.optJSONArray("data");
            if (array!=null && array.length()>0){
                for (int i =0; i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    // The id key is "applyAccount", not "id" as in parseSocialUserList, so the two
                    // parsers can't share element mapping.
                    long accoundId = obj.optLong("applyAccount");
                    String header= obj.optString("headerImg");
                    String nickName= obj.optString("nickName");
                    int age= obj.optInt("age");
                    int sex= obj.optInt("sex");
                    String birthday= obj.optString("birthday");
                    String address= obj.optString("address");
                    int constellation= obj.optInt("constellation");
                    UserProfile userProfile = ChatItemFactory.createChatItem(accoundId, sex, age,
                            constellation, birthday, header, nickName, address);
                    list.add(userProfile);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the same keys and follows the same steps as parseApplyList, with the same partial-list
     * result when an element is not an object.
     */
    public static final List<UserProfile> parseApplyUserList(String resultStr) {
        List<UserProfile> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(resultStr);
            int code = object.optInt("code", -1);
            if (code != 0) return list;
            JSONArray array = object.optJSONArray("data");
            if (array!=null && array.length()>0){
                for (int i =0; i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    long accoundId = obj.optLong("applyAccount");
                    String header= obj.optString("headerImg");
                    String nickName= obj.optString("nickName");
                    int age= obj.optInt("age");
                    int sex= obj.optInt("sex");
                    String birthday= obj.optString("birthday");
                    String address= obj.optString("address");
                    int constellation= obj.optInt("constellation");
                    UserProfile userProfile = ChatItemFactory.createChatItem(accoundId, sex, age,
                            constellation, birthday, header, nickName, address);
                    list.add(userProfile);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Maps each "data" element to a BlackListBean, again keyed by "applyAccount". The list is
     * empty for a non-zero code, a missing array or an unparsable body, and it is cut short at the
     * first non-object element.
     */
    public static final List<BlackListBean> parseBlackList(String resultStr) {
        List<BlackListBean> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(resultStr);
            int code = object.optInt("code", -1);
            if (code != 0) return list;
            JSONArray array = object.optJSONArray("data");
            if (array!=null && array.length()>0){
                for (int i =0; i<array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    long accoundId = obj.optLong("applyAccount");
                    String header= obj.optString("headerImg");
                    String nickName= obj.optString("nickName");
                    // optLong yields 0 when "blackTime" is absent, so a 0 time means either
                    // missing or truly zero.
                    long blackTime = obj.optLong("blackTime");
                    BlackListBean bean = new BlackListBean(accoundId,nickName,header,blackTime);
                    list.add(bean);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Same steps and results as parseCodeOrDefault: -1 when "code" is missing or the body fails to
     * parse.
     */
    public static final int parseCodeResult(String resultStr) {
        int code = -1;
        try {
            JSONObject objCode = new JSONObject(resultStr);
            code = objCode.optInt("code", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Like parseApplyList, but the account id comes from "id" and the full profile is built, with
     * voice, photo wall and signature included.
     */
    public static final List<UserProfile> parseSocialUserList(String resultStr) {
        List<UserProfile> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(resultStr);
            int code = object.optInt("code", -1);
            if (code != 0)
                return list;
            JSONArray array = object.optJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    long accoundId = obj.optLong("id");
                    String header = obj.optString("headerImg");
                    String nickName = obj.optString("nickName");
                    int age = obj.optInt("age");
                    int sex = obj.optInt("sex");
                    String birthday = obj.optString("birthday");
                    String address = obj.optString("address");
                    int constellation = obj.optInt("constellation");
                    // The "like" field feeds the profile's mood score argument, not the like flag
                    // read below.
                    int moodScore = obj.optInt("like");
                    String signature = obj.optString("signature");
                    String voice = obj.optString("voice");
                    String photoWall = obj.optString("photoWall");
                    // "isLike" defaults to 0 when absent and is kept in unsavedFlag after the
                    // factory call, so it is not part of the factory's arguments.
                    int isLike = obj.optInt("isLike", 0);
                    UserProfile userProfile = ChatItemFactory.createChatItemFull(accoundId, sex, age,
                            constellation, birthday, header, nickName, address, moodScore
                            ,signature, voice, photoWall);
                    userProfile.unsavedFlag = isLike;
                    list.add(userProfile);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Builds the grouped game list plus a lookup map keyed by each game's unique key. A non-zero
     * code returns the bare GameListResult without assigning either field. A JSONException still
     * assigns the groups and map built so far.
     */
    public static final GameListResult parseBannerOrGameList(String resultInfo) {
        Logger2.debug(TAG, "parseBannerOrGameList: " + resultInfo);
        GameListResult result = new GameListResult();
        List<GameGroup> groups = new ArrayList<>();
        Map<String, GameInfo2> infos = new HashMap<>();
        try {
            JSONObject resultObj = new JSONObject(resultInfo);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return result;
            JSONArray groupArray = resultObj.optJSONArray("data");
            if (groupArray != null && groupArray.length() > 0) {
                // position is set once, outside the group loop, so numbering runs on across
                // groups. For example, two games in the first group get 1 and 2, and the first
                // game of the second group gets 3.
                int position = 1;
                for (int j = 0; j < groupArray.length(); j++) {
                    GameGroup group = new GameGroup();
                    JSONObject objGroup = groupArray.optJSONObject(j);
                    // The group's "id" goes into title and its "title" into subtitle. title is
                    // then used as each game's topic id.
                    group.title = objGroup.optString("id");
                    group.subtitle = objGroup.optString("title");
                    JSONArray gameArray = objGroup.optJSONArray("games");
                    List<GameInfo2> gameInfos = new ArrayList<>();
                    if (gameArray != null && gameArray.length() > 0) {
                        for (int k = 0; k < gameArray.length(); k++) {
                            JSONObject objGame = gameArray.optJSONObject(k);
                            GameInfo2 gameInfo = parseBannerGame(objGame);
                            gameInfo.setTopicId(group.title);
                            // A second game with the same unique key replaces the first in the
                            // map, but both stay in their groups' lists.
                            infos.put(gameInfo.getUniqueKey(), gameInfo);
                            gameInfo.setPosition(position++);
                            gameInfos.add(gameInfo);
                        }
                    }
                    group.games = gameInfos;
                    groups.add(group);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.gamesByKey = infos;
        result.groups = groups;
        return result;
    }

    /**
     * Same walk as parseBannerOrGameList, building a GameListSnapshot. It also sets each game's
     * extra from its group so the grouping can be rebuilt later. Position numbering continues
     * across groups in the same way.
     */
    public static final GameListSnapshot parseHomeGameList(String resultInfo) {
        Logger2.debug(TAG, "parseHomeGameList: " + resultInfo);
        GameListSnapshot resultObject = new GameListSnapshot();
        List<GameGroup> groups = new ArrayList<>();
        Map<String, GameInfo2> infos = new HashMap<>();
        try {
            JSONObject resultObj = new JSONObject(resultInfo);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return resultObject;
            JSONArray groupArray = resultObj.optJSONArray("data");
            if (groupArray != null && groupArray.length() > 0) {
                int position = 1;
                for (int j = 0; j < groupArray.length(); j++) {
                    GameGroup group = new GameGroup();
                    JSONObject objGroup = groupArray.optJSONObject(j);
                    group.title = objGroup.optString("id");
                    group.subtitle = objGroup.optString("title");
                    JSONArray gameArray = objGroup.optJSONArray("games");
                    List<GameInfo2> gameInfos = new ArrayList<>();
                    if (gameArray != null && gameArray.length() > 0) {
                        for (int k = 0; k < gameArray.length(); k++) {
                            JSONObject objGame = gameArray.optJSONObject(k);
                            GameInfo2 gameInfo = parseBannerGame(objGame);
                            gameInfo.setTopicId(group.title);
                            // as read back from the games table: the group's title is the game's extra
                            gameInfo.setExtra(group.subtitle);
                            // Games with equal unique keys keep only the last one in gamesByKey,
                            // while each group's list keeps all of them.
                            infos.put(gameInfo.getUniqueKey(), gameInfo);
                            gameInfo.setPosition(position++);
                            gameInfos.add(gameInfo);
                        }
                    }
                    group.games = gameInfos;
                    groups.add(group);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultObject.gamesByKey = infos;
        resultObject.groups = groups;
        return resultObject;
    }

    /**
     * 服务端下载控制数据
     */
    public static GlobalConfig parseGlobalConfig(String resultInfo){
        // The raw body is logged before parsing. The result is null whenever parseDataObject
        // returns null: a non-zero code, no "data" object, or an unparsable body.
        Logger2.info(TAG, "parseGlobalConfig = " + resultInfo);
        JSONObject obj = parseDataObject(resultInfo);
        if (obj!=null){
            GlobalConfig globalConfig = new GlobalConfig();
            // An absent "global" or "download" array gives an empty map rather than null, because
            // both helpers return a new map when the array is null.
            JSONArray paramArray = obj.optJSONArray("global");
            JSONArray downloadArray = obj.optJSONArray("download");
            Map<String, String> globals = parseTypeValueMap(paramArray);
            globalConfig.params = globals;
            Map<Integer, List<String>> downloadMap = parseNetTypeGameIds(downloadArray);
            globalConfig.downloadList = downloadMap;
            return globalConfig;
        }
        return null;
    }

    /**
     * Copies one game object's fields into a GameInfo2 and returns null for a null input. Missing
     * strings and ints take the optString/optInt defaults.
     */
    private final static GameInfo2 parseBannerGame(JSONObject jsonObject) {
        GameInfo2 gameInfo = null;
        if (jsonObject != null) {
            gameInfo = new GameInfo2();
            gameInfo.setSourceId(jsonObject.optString("gameId"));
            gameInfo.setName(jsonObject.optString("name"));
            gameInfo.setResType(jsonObject.optInt("resType"));
            gameInfo.setBannerType(jsonObject.optInt("bannerType"));
            gameInfo.setBannerIconUrl(jsonObject.optString("bannerIcon"));
            gameInfo.setBannerTitle(jsonObject.optString("title"));
            gameInfo.setIconUrl(jsonObject.optString("icon"));
            gameInfo.setPackageUrl(jsonObject.optString("url"));
            gameInfo.setPlayersCount(jsonObject.optInt("online"));
            gameInfo.setGameType(jsonObject.optInt("gameType"));
            gameInfo.setRankType(jsonObject.optInt("rankType"));
            gameInfo.setRunType(jsonObject.optInt("runType"));
            gameInfo.setThemeColor(jsonObject.optString("color"));
            gameInfo.setCornerUrl(jsonObject.optString("cornerUrl"));
            gameInfo.setCornerPos(jsonObject.optInt("cornerPos"));
            gameInfo.setCornerType(jsonObject.optInt("cornerType"));
            gameInfo.setMd5(jsonObject.optString("md5"));
            gameInfo.setOrientation(jsonObject.optInt("orientation"));
            gameInfo.setGameVersion(jsonObject.optInt("versionCode"));
            gameInfo.setBgIconUrl(jsonObject.optString("bgIcon"));
            // The "microphone" field is stored as the game's original rct status.
            gameInfo.setRctStatusOrigin(jsonObject.optInt("microphone"));
            // parse ad
            JSONArray adArray = jsonObject.optJSONArray("ad");
            // The "ad" array becomes a type-to-id map, and types 1, 2 and 3 feed the rewarded
            // video, banner and interstitial ad ids. A type that is missing leaves that id null
            // because map.get returns null.
            Map<Integer, String> adMap = parseAdMap(adArray);
            gameInfo.setRewardedVideoAdId(adMap.get(1));
            gameInfo.setBannerAdId(adMap.get(2));
            gameInfo.setInterstitialAdId(adMap.get(3));
        }
        return gameInfo;
    }

    /**
     * 提现记录
     */
    public static final WithDrawRecordBean parseWithDrawRecord(String resultInfo) {
        // Builds one page of withdrawal records. A non-zero code is logged and returns an empty
        // bean. Items are decoded element by element with Gson.
        WithDrawRecordBean resultObject = new WithDrawRecordBean();
        List<WithdrawItemBean> items = new ArrayList<WithdrawItemBean>();
        try {
            JSONObject resultObj = new JSONObject(resultInfo);
            int code = resultObj.optInt("code", -1);
            if (code != 0) {
                Log.e(TAG, "parseWithDrawStatusList get exception:code =" + code);
                return resultObject;
            }
            JSONObject objData = resultObj.optJSONObject("data");
            int total = objData.optInt("total");
            int page = objData.optInt("page");
            int size = objData.optInt("size");
            // getJSONArray throws when "items" is missing or not an array. The catch then returns
            // the bean with none of the fields below set, because the setters run only after the
            // loop.
            JSONArray arrItems = objData.getJSONArray("items");
            Gson gson = new Gson();
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    JSONObject objGame = arrItems.optJSONObject(j);
                    // Each element is serialised back to a string so Gson can map it onto
                    // WithdrawItemBean by field name.
                    WithdrawItemBean item = gson.fromJson(objGame.toString(), WithdrawItemBean.class);
                    items.add(item);
                }
            }
            resultObject.setTotal(total);
            resultObject.setPage(page);
            resultObject.setSize(size);
            resultObject.setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObject;
    }

    /**
     * 提现状态
     */
    public static final Map<Integer, WithDrawStatusBean> parseWithDrawStatusMap(String resultInfo) {
        // Builds a map from withdrawal type to its status bean. It is empty on a non-zero code or
        // a parse failure before the loop.
        Map<Integer, WithDrawStatusBean> beans = new HashMap<>();
        try {
            JSONObject resultObj = new JSONObject(resultInfo);
            int code = resultObj.optInt("code", -1);
            if (code != 0) {
                Log.e(TAG, "parseWithDrawStatusList get exception:code =" + code);
                return beans;
            }
            JSONObject objData = resultObj.optJSONObject("data");
            // exRate and succSignDays are read once from "data" and copied onto every item bean,
            // since the items themselves are not read for them.
            int exRate = objData.optInt("exRate");
            int succSignDays = objData.optInt("succSignDays");
            JSONArray arrItems = objData.getJSONArray("items");
            Gson gson = new Gson();
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    JSONObject objGame = arrItems.optJSONObject(j);
                    WithDrawStatusBean bean = gson.fromJson(objGame.toString(), WithDrawStatusBean.class);
                    bean.setExRate(exRate);
                    bean.setSuccSignDays(succSignDays);
                    // Beans with the same type overwrite each other, so the last one in the array
                    // wins.
                    beans.put(bean.getType(), bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beans;
    }


    /**
     * 提现结果
     */
    public static final WithDrawBean parseWithDrawResult(String resultInfo) {
        // Unlike the other parsers, this one does not check the code. It passes "code" and "msg"
        // to the caller as they are, with -1 and "" when absent. An unparsable body returns a bean
        // whose fields were never set.
        WithDrawBean bean = new WithDrawBean();
        try {
            JSONObject resultObj = new JSONObject(resultInfo);
            int code = resultObj.optInt("code", -1);
            String msg = resultObj.optString("msg","");
            bean.setCode(code);
            bean.setMsg(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static final List<FriendRecommendResponse> parseFriendRecommendList(String resultInfo) {
        // Decodes each "data" element into a FriendRecommendResponse with Gson. The result is
        // empty on a non-zero code, a missing array or an unparsable body.
        List<FriendRecommendResponse> responses = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(resultInfo);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return responses;
            JSONArray arrItems = resultObj.optJSONArray("data");
            Gson gson = new Gson();
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    JSONObject objGame = arrItems.optJSONObject(j);
                    FriendRecommendResponse recommend = gson.fromJson(objGame.toString(), FriendRecommendResponse.class);
                    responses.add(recommend);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responses;
    }

    public static final List<IMMessage> parseImList(String resultInfo) {
        // Hands each "data" element to ImMessageFactory and collects the results in server order.
        List<IMMessage> responses = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(resultInfo);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return responses;
            JSONArray arrItems = resultObj.optJSONArray("data");
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    JSONObject objGame = arrItems.getJSONObject(j);
                    IMMessage bean = ImMessageFactory.parseImMessage(objGame);
                    responses.add(bean);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from ImMessageFactory, is logged. The messages parsed
            // before it are returned.
            Logger2.error(TAG, e.getMessage());
        }
        return responses;
    }

    /**
     * 解析服务端下载数据
     *
     * @return netType -> List<gameId>
     */
    public static Map<Integer, List<String>> parseNetTypeGameIds(JSONArray array) {
        // Turns an array of {netType, gameId[]} groups into a netType-to-game-id-list map. A
        // missing netType falls back to 0, and a later group with the same netType replaces the
        // earlier list.
        Map<Integer, List<String>> mapList = new HashMap<>();
        if (array != null && array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); ++i) {
                    List<String> gameIds = new ArrayList<>();
                    JSONObject group = array.optJSONObject(i);
                    int netType = group.optInt("netType");
                    JSONArray gameIdsArray = group.optJSONArray("gameId");
                    if (gameIdsArray != null && gameIdsArray.length() > 0) {
                        for (int j = 0; j < gameIdsArray.length(); ++j) {
                            gameIds.add(gameIdsArray.getString(j));
                        }
                    }
                    // The put runs after the inner loop. If getString throws partway through a
                    // group, that group is dropped and only the earlier groups remain.
                    mapList.put(netType, gameIds);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mapList;
    }


    /**
     * 解析广告列表类型
     *
     * @return type -> adId
     */
    public static Map<Integer, String> parseAdMap(JSONArray array) {
        // Each {type, id} element becomes one map entry. A missing type falls back to 0, and
        // duplicates keep the last id. A non-object element stops the loop and leaves the entries
        // read before it.
        Map<Integer, String> mapFinal = new HashMap<>();
        if (array != null && array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject kv = array.getJSONObject(i);
                    int type = kv.optInt("type");
                    String adId = kv.optString("id");
                    mapFinal.put(type, adId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mapFinal;
    }

    /**
     * 解析服务端常量数据
     *
     * @return type -> value
     */
    public static Map<String, String> parseTypeValueMap(JSONArray array) {
        // Builds a plain key-value map from {type, value} elements, keeping the last value for a
        // repeated type. A non-object element ends parsing with the entries read so far.
        Map<String, String> map = new HashMap<>();
        if (array != null && array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject group = array.getJSONObject(i);
                    String type = group.optString("type");
                    String value = group.optString("value");
                    map.put(type, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 解析排行榜列表类型
     *
     * @return rank result
     */
    public static RankResult parseRankList(String result) {
        // Returns null on a non-zero code or on any exception. rankResult is created only after
        // the item loop, so a bad element gives null, not a partial result.
        Logger2.debug(TAG, "parseRankList: " + result);
        RankResult rankResult = null;
        try {
            JSONObject objCode = new JSONObject(result);
            int code = objCode.optInt("code", -1);
            if (code != 0)
                return null;
            List<RankItem> items = new ArrayList<>();
            JSONArray data = objCode.optJSONArray("data");
            if (data != null && data.length()>0){
                for (int i=0; i<data.length(); i++){
                    JSONObject item = data.getJSONObject(i);
                    RankItem rankItem = new RankItem();
                    rankItem.setHeaderImg(item.optString("headerImg"));
                    rankItem.setNickName(item.optString("nickName"));
                    rankItem.setScore(item.optString("score"));
                    rankItem.setAccountId(item.optInt("accountId"));
                    rankItem.setTotalCount(item.optInt("totalCount"));
                    rankItem.setWinCount(item.optInt("winCount"));
                    rankItem.setUpdatedAt(item.optLong("updatedAt"));
                    items.add(rankItem);
                }
            }
            rankResult = new RankResult();
            rankResult.setItems(items);
            // limit, total and page are read from the top level of the response, beside "data",
            // not from inside it.
            rankResult.setLimit(objCode.optInt("limit"));
            rankResult.setTotal(objCode.optInt("total"));
            rankResult.setPage(objCode.optInt("page"));
            // The caller's own entry under "me" is optional. When it is absent, setMyRank is never
            // called.
            JSONObject myObj = objCode.optJSONObject("me");
            if (myObj!=null){
                MyRankData rankData = new MyRankData();
                rankData.setHeaderImg(myObj.optString("headerImg"));
                rankData.setNickName(myObj.optString("nickName"));
                rankData.setRankId(myObj.optInt("rankId"));
                rankData.setScore(myObj.optString("score"));
                rankData.setAccountId(myObj.optInt("accountId"));
                rankData.setTotalCount(myObj.optInt("totalCount"));
                rankData.setWinCount(myObj.optInt("winCount"));
                rankData.setUpdatedAt(myObj.optLong("updatedAt"));
                rankResult.setMyRank(rankData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rankResult;
    }

    /**
     * 解析个人信息
     */
    public static SearchResultInfos parseAccountDetail(String result) {
        // Returns null on a non-zero code, a missing "data" object or any exception. Otherwise it
        // returns the results with the paging values "index" and "length" from "data".
        Logger2.debug(TAG, "parseAccountDetail: " + result);
        SearchResultInfos searchResult;
        try {
            JSONObject objCode = new JSONObject(result);
            int code = objCode.optInt("code", -1);
            if (code != 0)
                return null;
            JSONObject data = objCode.optJSONObject("data");
            if (data != null){
                JSONArray infos = data.optJSONArray("infos");
                List<com.tordelia.pupolar.app.share.search.SearchResult> results = new ArrayList<>();
                if (infos != null && infos.length()>0){
                    for (int i=0; i<infos.length(); i++){
                        JSONObject item = infos.getJSONObject(i);
                        String nickName = item.optString("nickName");
                        String headerImg = item.optString("headerImg");
                        // The account id is read with optInt, unlike the long ids used by the
                        // user-list parsers.
                        int accountId = item.optInt("id");
                        com.tordelia.pupolar.app.share.search.SearchResult searchResult2 = new com.tordelia.pupolar.app.share.search.SearchResult(accountId, headerImg, nickName);
                        results.add(searchResult2);
                    }
                }

                int index = data.optInt("index");
                int length = data.optInt("length");
                searchResult = new SearchResultInfos(index, length, results);
            }else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return searchResult;
    }

    /**
     * 解析用户token
     */
    public static String parseToken(String result) {
        // Returns null when the envelope has no usable "data". When "data" exists, the value comes
        // from optString, so a missing "token" does not produce null.
        JSONObject data = parseDataObject(result);
        if (data != null){
            return data.optString("token");
        }
        return null;
    }

    /**
     * 解析找朋友信息
     */
    public static List<FoundFriendResponse> parseFoundFriendList(String result) {
        Logger2.debug(TAG, "parseFoundFriendList: " + result);
        // Decodes each "data" element with Gson and tags it with type 2, which parseTopGodList
        // sets to 3 instead. This lets callers tell the two sources apart after merging.
        List<FoundFriendResponse> responses = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return responses;
            JSONArray arrItems = resultObj.optJSONArray("data");
            Gson gson = new Gson();
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    JSONObject objGame = arrItems.optJSONObject(j);
                    FoundFriendResponse recommend = gson.fromJson(objGame.toString(), FoundFriendResponse.class);
                    recommend.setType(2); // 找朋友类型
                    responses.add(recommend);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responses;
    }

    /**
     * 解析找大神信息
     */
    public static List<FoundFriendResponse> parseTopGodList(String result) {
        Logger2.debug(TAG, "parseTopGodList: " + result);
        // Same decoding as parseFoundFriendList, but every response is tagged with type 3.
        List<FoundFriendResponse> responses = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return responses;
            JSONArray arrItems = resultObj.optJSONArray("data");
            Gson gson = new Gson();
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    JSONObject objGame = arrItems.optJSONObject(j);
                    FoundFriendResponse recommend = gson.fromJson(objGame.toString(), FoundFriendResponse.class);
                    recommend.setType(3);
                    responses.add(recommend);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responses;
    }

    public static List<EmojiRemoteItem> parseBattleItems(String result) {
        // Builds emoji items from "data". "url" is read with getString, so an element without it
        // throws. The catch then returns the items built before that element.
        List<EmojiRemoteItem> items = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return items;
            JSONArray arrItems = resultObj.optJSONArray("data");
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    EmojiRemoteItem item = new EmojiRemoteItem();
                    JSONObject objGame = arrItems.optJSONObject(j);
                    item.id = objGame.optInt("id");
                    item.property = objGame.optInt("property");
                    item.remotePath = objGame.getString("url");
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static List<String> parseAvatarList(String result) {
        // Collects the non-empty strings from "data.avatar". If "data" is missing, the null
        // dereference is caught by the Exception handler and the list comes back empty.
        List<String> items = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return items;
            JSONObject jsonObject = resultObj.optJSONObject("data");
            JSONArray arrItems = jsonObject.optJSONArray("avatar");
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    String url = arrItems.getString(j);
                    if (!TextUtils.isEmpty(url))
                        items.add(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Maps one game entry for the given account and returns null for a null item. The source type
     * is fixed at 0 and the account id comes from the caller, not from the JSON.
     */
    public static MyGameResponse parseMyGame(JSONObject item, String accountId) {
        MyGameResponse each = null;
        if (item != null) {
            each = new MyGameResponse();
            each.setSourceType(0);
            each.setAccountId(accountId);
            each.setGameId(item.optString("gameId"));
            each.setName(item.optString("name"));
            each.setIcon(item.optString("icon"));
            each.setBgIcon(item.optString("bgIcon"));
            each.setUrl(item.optString("url"));
            each.setGameType(item.optInt("gameType"));
            each.setRankType(item.optInt("rankType"));
            each.setRunType(item.optInt("runType"));
            each.setColor(item.optString("color"));
            each.setCornerUrl(item.optString("cornerUrl"));
            each.setCornerPos(item.optInt("cornerPos"));
            each.setMd5(item.optString("md5"));
            each.setOrientation(item.optInt("orientation"));
            each.setVersionCode(item.optInt("versionCode"));
            each.setMicroPhone(item.optInt("microphone"));
            // The game id set above is passed down, because parseGameTalent takes it from the
            // caller rather than from the nested object.
            GameTalentResponse self = parseGameTalent(item.optJSONObject("self"), each.getGameId());
            each.setMySelf(self);
            each.setGameTalent(parseGameTalent(item.optJSONObject("talent"), each.getGameId()));
            // The last play time is copied from the player's own entry's update time and stays
            // unset when "self" is absent.
            if (self != null) {
                each.setLastPlayTime(self.getUpdateTime());
            }
        }
        return each;
    }

    /**
     * Builds a talent entry from a nested object, with the game id supplied by the caller. It
     * returns null for a null object, so parseMyGame can pass optJSONObject results straight in.
     */
    public static GameTalentResponse parseGameTalent(JSONObject item, String gameId) {
        GameTalentResponse each = null;
        if (item != null) {
            each = new GameTalentResponse();
            each.setGameId(gameId);
            each.setAccountId(item.optString("accountId"));
            each.setNickName(item.optString("nickName"));
            each.setHeaderImg(item.optString("headerImg"));
            each.setScore(item.optInt("score"));
            each.setTotalCount(item.optInt("totalCount"));
            each.setWinCount(item.optInt("winCount"));
            each.setRank(item.optInt("rank"));
            each.setUpdateTime(item.optLong("updatedAt"));
        }
        return each;
    }

    public static RankMatchInfo parseRankingMatch(String result) {
        // Returns null on a non-zero code, a missing "data" object or a body that can't be parsed.
        // The field reads use optX and can't throw, so a built object is always complete.
        Logger2.debug(TAG, "parseRankingMatch: " + result);
        RankMatchInfo myRankMatch = null;
        try {
            JSONObject objCode = new JSONObject(result);
            int code = objCode.optInt("code", -1);
            if (code != 0)
                return null;
            JSONObject data = objCode.optJSONObject("data");
            if (data != null){
                myRankMatch = new RankMatchInfo();
                myRankMatch.setAccountId(data.optString("accountId"));
                myRankMatch.setHeaderImg(data.optString("headerImg"));
                myRankMatch.setNickName(data.optString("nickName"));
                myRankMatch.setScore(data.optInt("score"));
                myRankMatch.setSex(data.optInt("sex"));
                myRankMatch.setTotalCount(data.optInt("totalCount"));
                myRankMatch.setWinCount(data.optInt("winCount"));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myRankMatch;
    }

    public static TaskListReq parseTaskList(String result) {
        Logger2.debug(TAG, "parseTaskList: " + result);

        // The whole body is decoded by Gson with no envelope check and no try block, so any
        // exception Gson throws reaches the caller.
        Gson gson = new Gson();
        return gson.fromJson(result, TaskListReq.class);
    }

    public static List<NotificationBean> parseNotificationList(String result) {
        Logger2.debug(TAG, "parseNotificationList: " + result);
        // Builds notification beans from "data". A non-zero code returns an empty list, and an
        // exception returns whatever was built before it.
        List<NotificationBean> items = new ArrayList<>();
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.optInt("code", -1);
            if (code != 0)
                return items;

            JSONArray arrItems = resultObj.optJSONArray("data");
            if (arrItems != null && arrItems.length() > 0) {
                for (int j = 0; j < arrItems.length(); j++) {
                    JSONObject objGame = arrItems.getJSONObject(j);
                    NotificationBean item = new NotificationBean();
                    item.setTitle(objGame.optString("title"));
                    item.setDescription(objGame.optString("description"));
                    item.setIconUrl(objGame.optString("icon"));
                    item.setBgIconUrl(objGame.optString("bgIcon"));
                    item.setButtonText(objGame.optString("buttonText"));
                    item.setUrl(objGame.optString("url"));

                    // The key is read as spelled here and must match the server. Server value 1
                    // maps to display type 1 and 2 maps to 0. Any other value leaves the item's
                    // own default in place.
                    int type = objGame.optInt("messgeType");
                    if (type == 1) {
                        item.setDisplayType(1);
                    } else if (type == 2) {
                        item.setDisplayType(0);
                    }

                    // set content type
                    type = objGame.optInt("contentType");
                    // Content type 1 maps to sort order 0 and 2 maps to 1. Any other value leaves
                    // the bean's default sort order.
                    if (type == 1) {
                        item.setSortOrder(0);
                    } else if (type == 2) {
                        item.setSortOrder(1);
                    }
                    // "channel" and "version" are stored in the bean's generic extra and extraData
                    // fields.
                    item.setExtra(objGame.optString("channel"));
                    item.setExtraData(objGame.optString("version"));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // on malformed data, return the items parsed so far
        }
        return items;
    }
}
