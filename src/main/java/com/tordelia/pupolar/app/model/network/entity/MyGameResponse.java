/*
 * Holds one game entry from the server: display assets, package location and checksum, launch
 * settings and two GameTalentResponse records. It also converts between that entry and the app's
 * GameInfo2 bean. The two static converters copy different field subsets: favoriteGameRes2Game
 * fills package, display and version data, while game2FavoriteGame copies back only colour, id,
 * url, type, name and icon. generatorGameKey builds a string key from sourceType and gameId.
 */
package com.tordelia.pupolar.app.model.network.entity;

public class MyGameResponse{

    /**
     * Values expected in sourceType; a new instance starts at 0, which equals SOURCE_TYPE_SELF.
     */
    public static final int SOURCE_TYPE_SELF = 0;
    public static final int SOURCE_TYPE_THIRD = 1;

    private int sourceType;
    private String accountId;//用户信息
    private String thirdAccountId;//用户信息
    private String gameId;//游戏id
    private String bgIcon;
    private String name;
    private String icon;
    private String url;
    private String color;
    private String cornerUrl;
    private String md5;
    /**
     * gameTalent and mySelf share the GameTalentResponse type, and neither converter reads or
     * writes them.
     */
    private GameTalentResponse gameTalent;
    private GameTalentResponse mySelf;
    private int gameType;
    private int cornerPos;
    private int runType;
    private int count;
    private int rankType;
    private int orientation;
    private long lastPlayTime;

    private int microPhone;
    private int versionCode;

    public MyGameResponse() {
    }


    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType(){
        return  sourceType;
    }

    public void setAccountId(String accountId){
        this.accountId = accountId;
    }

    public String getAccountId(){
        return accountId;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public void setThirdAccountId(String thirdAccountId) {
        this.thirdAccountId = thirdAccountId;
    }

    public String getBgIcon() {
        return bgIcon;
    }

    public void setBgIcon(String bgIcon) {
        this.bgIcon = bgIcon;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCornerUrl() {
        return cornerUrl;
    }

    public void setCornerUrl(String cornerUrl) {
        this.cornerUrl = cornerUrl;
    }

    public int getCornerPos() {
        return cornerPos;
    }

    public void setCornerPos(int cornerPos) {
        this.cornerPos = cornerPos;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getMicroPhone() {
        return microPhone;
    }

    public void setMicroPhone(int microPhone) {
        this.microPhone = microPhone;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public GameTalentResponse getMySelf() {
        return mySelf;
    }

    public void setMySelf(GameTalentResponse mySelf) {
        this.mySelf = mySelf;
    }

    public GameTalentResponse getGameTalent() {
        return gameTalent;
    }

    public void setGameTalent(GameTalentResponse gameTalent) {
        this.gameTalent = gameTalent;
    }

    @Override
    public String toString() {
        // Leaves out sourceType, both account ids, gameTalent, mySelf, rankType, microPhone and
        // lastPlayTime, so two logged entries can print alike while differing in those fields.
        return "MyGameResponse{" +
                "gameId=" + gameId +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", count=" + count +
                ", gameType=" + gameType +
                ", runType=" + runType +
                ", color='" + color + '\'' +
                ", cornerUrl='" + cornerUrl + '\'' +
                ", cornerPos=" + cornerPos +
                ", md5='" + md5 + '\'' +
                ", orientation=" + orientation +
                ", versionCode=" + versionCode +
                ", bgIcon=" + bgIcon +
                '}';
    }

    /**
     * Always returns a new GameInfo2, never null; a null argument yields one on which none of
     * these setters was called. gameId is stored as sourceId, versionCode as gameVersion and url
     * as packageUrl, while color, count, rankType, sourceType and the account and talent fields
     * are not carried over.
     */
    public static com.tordelia.pupolar.app.model.bean.GameInfo2 favoriteGameRes2Game(MyGameResponse gameRes2) {
        com.tordelia.pupolar.app.model.bean.GameInfo2 gameInfo = new com.tordelia.pupolar.app.model.bean.GameInfo2();
        if (gameRes2 != null) {
            gameInfo.setGameVersion(gameRes2.getVersionCode());
            gameInfo.setRunType(gameRes2.getRunType());
            gameInfo.setPackageUrl(gameRes2.getUrl());
            gameInfo.setOrientation(gameRes2.getOrientation());
            gameInfo.setMd5(gameRes2.getMd5());
            gameInfo.setName(gameRes2.getName());
            gameInfo.setGameType(gameRes2.getGameType());
            gameInfo.setBgIconUrl(gameRes2.getBgIcon());

            gameInfo.setSourceId(gameRes2.getGameId());
            gameInfo.setIconUrl(gameRes2.getIcon());
            gameInfo.setCornerUrl(gameRes2.getCornerUrl());
            gameInfo.setCornerPos(gameRes2.getCornerPos());
        }
        return gameInfo;
    }

    /**
     * Fills only color (from themeColor), gameId (from sourceId), url, gameType, name and icon,
     * and a null argument returns an empty response. A response converted to GameInfo2 and back
     * loses md5, orientation, versionCode, runType, bgIcon and the corner fields, and its color
     * comes from a themeColor that favoriteGameRes2Game never sets.
     */
    public static MyGameResponse game2FavoriteGame(com.tordelia.pupolar.app.model.bean.GameInfo2 gameInfo) {
        MyGameResponse response = new MyGameResponse();
        if (gameInfo != null) {
            response.setColor(gameInfo.getThemeColor());
            response.setGameId(gameInfo.getSourceId());
            response.setUrl(gameInfo.getPackageUrl());
            response.setGameType(gameInfo.getGameType());
            response.setName(gameInfo.getName());
            response.setIcon(gameInfo.getIconUrl());
        }
        return response;
    }


    /**
     * Joins sourceType and gameId with a dash: sourceType 1 and gameId "42" give "1-42", so the
     * same game id under the two source types gives two keys, and a null gameId gives "1-null".
     */
    public String generatorGameKey(){
        return sourceType + "-" + gameId;
    }
}
