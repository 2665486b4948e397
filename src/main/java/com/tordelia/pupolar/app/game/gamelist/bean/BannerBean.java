/*
 * Serializable banner card model whose constructor fixes card type 3; every field is public and
 * mutable and holds its Java default until assigned.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

import java.io.Serializable;

public class BannerBean extends BaseCardBean implements Serializable {
    public int mBannerType;
    public long _ID;
    public String mUrl;
    public String mBannerTitle;
    public String mBannerIcon;
    public String mGameName;
    public String mDeepLink;
    public String mIconUrl;
    public String mSourceId;
    public String mFileUrl;
    public int mPlayerCount;
    public int mDirection;
    public boolean hadIml;
    public String mCornorIconUrl;
    public int mCornorPos;
    public String mThemeColor;
    public BannerBean(){
        super(3);
    }


}
