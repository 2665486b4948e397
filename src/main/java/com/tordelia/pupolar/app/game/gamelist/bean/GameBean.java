/*
 * Game card model of card type 2 holding game display data, a talent block with nickname, time,
 * score and icon, corner badge data and a deep link, all as public mutable fields. It also defines
 * the constants 1, 2 and 3 for left, right and center cards.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

import java.io.Serializable;

public class GameBean extends BaseCardBean implements Serializable {
    public String mGameName;
    public String mKindTitle;
    public String mIconUrl;
    public String mFileUrl;
    public String mSourceId;
    public int mPlayerCount;
    public int mDirection;
    public long _ID;
    public int mRateValue;
    public boolean hadImpl;
    public boolean isTalentIconChanged;

    public int mRankType;

    // 达人模型
    public String mTalentNickName;
    public long mTalentTime;
    public int mTalentSocre;
    public String mTalentIconUrl;
    //角标
    public String mCornorIconUrl;
    public int mCornorPos;

    public int mAnimType;
    //跳转链接
    public String mDeepLink;
    public static final int LEFT_CARD = 1;
    public static final int RIGHT_CARD = 2;
    public static final int CENTER_CARD = 3;

    public String mThemeColor;
    public GameBean() {
        super(2);
    }
}
