/*
 * Turns game-list data into the flat list of card beans that the list shows. The two
 * buildHomeCards overloads produce the same order: an invite card, an optional recent section, one
 * label per group followed by that group's game and banner beans, then a footer. They differ only
 * in that the GameListSnapshot version also copies rank type and extra text onto game beans.
 * buildGridCards instead flattens all groups and keeps only entries of game type 2. It gives their
 * game beans a four-card direction pattern and adds no labels or footer.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.BannerBean;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.game.gamelist.bean.HomeFooterBean;
import com.tordelia.pupolar.app.game.gamelist.bean.InviteFriendBean;
import com.tordelia.pupolar.app.game.gamelist.bean.LabelBean;
import com.tordelia.pupolar.app.game.gamelist.bean.MineGameBean;
import com.tordelia.pupolar.app.model.bean.GameGroup;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.GameListResult;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class CardListBuilder {

    public static List<BaseCardBean> buildHomeCards(GameListSnapshot gameListData) {
        // Each call builds a new list; the MineGameBean holds a reference to the input's recent
        // game list, not a copy of it.
        List<BaseCardBean> cardlist = new ArrayList<>();

        //  0. invite friend card
        cardlist.add(new InviteFriendBean());

        // 1. recent
        if (gameListData.games != null && gameListData.games.size() > 0) {
            // The recent label and the MineGameBean are added together, and only when there is at
            // least one recent game; mShowPoint is set only on this label.
            LabelBean labelBean = new LabelBean();
            labelBean.mShowPoint = true;
            labelBean.mLabelRes = R.string.recent_label;
            cardlist.add(labelBean);
            MineGameBean mineGameBean = new MineGameBean();
            mineGameBean.mMineGameList = gameListData.games;
            cardlist.add(mineGameBean);
        }

        // 2. group
        if (gameListData.groups != null && gameListData.groups.size() > 0) {
            for (int g = 0; g < gameListData.groups.size(); g++) {
                GameGroup gameGroup = gameListData.groups.get(g);
                // Every group gets a label, even a group with no games.
                LabelBean labelBean = new LabelBean();
                labelBean.mLabelText = gameGroup.subtitle;
                cardlist.add(labelBean);
                // icon group
                if (gameGroup.games != null && gameGroup.games.size() > 0) {
                    // Counts the banners met so far in this group, so that game positions skip
                    // over them.
                    int inflatedBanner = 0;
                    for (int l = 0; l < gameGroup.games.size(); l++) {
                        GameInfo2 info = gameGroup.games.get(l);
                        if (info == null) continue;

                        // Entries whose resource type is neither 0 nor 1 add nothing.
                        if (info.getResType() == 0) {
                            // Game
                            GameBean gameBean = new GameBean();
                            gameBean._ID = info.getId();
                            gameBean.mSourceId = info.getSourceId();
                            gameBean.mGameName = info.getName();
                            gameBean.mIconUrl = info.getIconUrl();
                            gameBean.mThemeColor = info.getThemeColor();
                            gameBean.mDeepLink = AppInfoUtil.buildGameUri(info).toString();
                            gameBean.mPlayerCount = info.getPlayersCount();
                            gameBean.mRankType = info.getRankType();
                            gameBean.mKindTitle = info.getExtra();

                            // Direction cycles 1, 3, 2 over the entry index minus earlier banners.
                            // For game, banner, game, game the values of l - inflatedBanner are 0,
                            // 1, 2, which give directions 1, 3, 2; null or unknown entries still
                            // advance l.
                            float direction = (l - inflatedBanner) % 3;
                            if (direction == 0) {
                                gameBean.mDirection = 1;
                            } else if (direction == 1) {
                                gameBean.mDirection = 3;
                            } else {
                                gameBean.mDirection = 2;
                            }
                            gameBean.mCornorIconUrl = info.getCornerUrl();
                            gameBean.mCornorPos = info.getCornerPos();
                            gameBean.mAnimType = info.getCornerType();

                            cardlist.add(gameBean);


                        } else if (info.getResType() == 1) {
                            // The count is raised before this banner is built, so it shifts only
                            // the games that follow it.
                            inflatedBanner++;
                            // Banner
                            BannerBean bannerBean = new BannerBean();
                            bannerBean._ID = info.getId();
                            bannerBean.mSourceId = info.getSourceId();
                            bannerBean.mGameName = info.getName();
                            bannerBean.mIconUrl = info.getIconUrl();
                            bannerBean.mThemeColor = info.getThemeColor();
                            bannerBean.mDeepLink = AppInfoUtil.buildGameUri(info).toString();
                            bannerBean.mPlayerCount = info.getPlayersCount();
                            bannerBean.mCornorIconUrl = info.getCornerUrl();
                            bannerBean.mCornorPos = info.getCornerPos();

                            // mBannerType decides what BannerCard does on a tap, and the package
                            // URL stored as mUrl is what it opens as a web page for type 2.
                            bannerBean.mBannerType = info.getBannerType();
                            bannerBean.mBannerIcon = info.getBannerIconUrl();
                            bannerBean.mBannerTitle = info.getBannerTitle();
                            bannerBean.mUrl = info.getPackageUrl();
                            cardlist.add(bannerBean);
                        }
                    }
                }
            }
        }
        // footer
        HomeFooterBean footerBean = new HomeFooterBean(11);
        // The footer is added even when there are no groups, so the list always holds at least the
        // invite card and the footer.
        cardlist.add(footerBean);
        return cardlist;
    }


    /**
     * Same structure as the GameListSnapshot overload, but game beans get no rank type or extra
     * text.
     */
    public static List<BaseCardBean> buildHomeCards(GameListResult gameListData) {
        List<BaseCardBean> cardlist = new ArrayList<>();

        // invite friend card
        cardlist.add(new InviteFriendBean());

        // 1. recent
        if (gameListData.games != null && gameListData.games.size() > 0) {
            LabelBean labelBean = new LabelBean();
            labelBean.mShowPoint = true;
            labelBean.mLabelRes = R.string.recent_label;
            cardlist.add(labelBean);
            MineGameBean mineGameBean = new MineGameBean();
            mineGameBean.mMineGameList = gameListData.games;
            cardlist.add(mineGameBean);
        }

        // 2. group
        if (gameListData.groups != null && gameListData.groups.size() > 0) {
            for (int g = 0; g < gameListData.groups.size(); g++) {
                GameGroup gameGroup = gameListData.groups.get(g);
                LabelBean labelBean = new LabelBean();
                labelBean.mLabelText = gameGroup.subtitle;
                cardlist.add(labelBean);
                // icon group
                if (gameGroup.games != null && gameGroup.games.size() > 0) {
                    int inflatedBanner = 0;
                    for (int l = 0; l < gameGroup.games.size(); l++) {
                        GameInfo2 info = gameGroup.games.get(l);
                        if (info == null) continue;
                        if (info.getResType() == 0) {
                            // Game
                            GameBean gameBean = new GameBean();
                            gameBean._ID = info.getId();
                            gameBean.mSourceId = info.getSourceId();
                            gameBean.mGameName = info.getName();
                            gameBean.mIconUrl = info.getIconUrl();
                            gameBean.mThemeColor = info.getThemeColor();
                            gameBean.mDeepLink = AppInfoUtil.buildGameUri(info).toString();
                            gameBean.mPlayerCount = info.getPlayersCount();

                            // Same 1, 3, 2 cycle, skipping earlier banners, as in the snapshot
                            // overload.
                            float direction = (l - inflatedBanner) % 3;
                            if (direction == 0) {
                                gameBean.mDirection = 1;
                            } else if (direction == 1) {
                                gameBean.mDirection = 3;
                            } else {
                                gameBean.mDirection = 2;
                            }
                            gameBean.mCornorIconUrl = info.getCornerUrl();
                            gameBean.mCornorPos = info.getCornerPos();
                            gameBean.mAnimType = info.getCornerType();

                            cardlist.add(gameBean);


                        } else if (info.getResType() == 1) {
                            inflatedBanner++;
                            // Banner
                            BannerBean bannerBean = new BannerBean();
                            bannerBean._ID = info.getId();
                            bannerBean.mSourceId = info.getSourceId();
                            bannerBean.mGameName = info.getName();
                            bannerBean.mIconUrl = info.getIconUrl();
                            bannerBean.mThemeColor = info.getThemeColor();
                            bannerBean.mDeepLink = AppInfoUtil.buildGameUri(info).toString();
                            bannerBean.mPlayerCount = info.getPlayersCount();
                            bannerBean.mCornorIconUrl = info.getCornerUrl();
                            bannerBean.mCornorPos = info.getCornerPos();

                            bannerBean.mBannerType = info.getBannerType();
                            bannerBean.mBannerIcon = info.getBannerIconUrl();
                            bannerBean.mBannerTitle = info.getBannerTitle();
                            bannerBean.mUrl = info.getPackageUrl();
                            cardlist.add(bannerBean);

                        }
                    }
                }
            }
        }
        // footer
        HomeFooterBean footerBean = new HomeFooterBean(11);
        cardlist.add(footerBean);
        return cardlist;
    }


    /**
     * Grid order follows group order, then position within each group; entries of any other game
     * type add nothing, and input without groups yields an empty list.
     */
    public static List<BaseCardBean> buildGridCards(GameListSnapshot gameListData) {
        List<BaseCardBean> cardlist = new ArrayList<>();

        // 2. group
        if (gameListData.groups != null && gameListData.groups.size() > 0) {
            // Matches from every group are gathered first, so the direction index below runs
            // across the whole grid rather than restarting for each group.
            List<GameInfo2> gerresGames = new ArrayList<>();
            for (int g = 0; g < gameListData.groups.size(); g++) {
                GameGroup gameGroup = gameListData.groups.get(g);
                // icon group
                if (gameGroup.games != null && gameGroup.games.size() > 0) {

                    for (int l = 0; l < gameGroup.games.size(); l++) {
                        GameInfo2 info = gameGroup.games.get(l);
                        if (info == null) continue;

                        if (info.getGameType() == 2) {
                            gerresGames.add(info);
                        }
                    }
                }
            }

            for (int l = 0; l < gerresGames.size(); l++) {
                GameInfo2 info = gerresGames.get(l);
                if (info == null) continue;
                GameBean gameBean = new GameBean();
                gameBean._ID = info.getId();
                gameBean.mSourceId = info.getSourceId();
                gameBean.mGameName = info.getName();
                gameBean.mIconUrl = info.getIconUrl();
                gameBean.mThemeColor = info.getThemeColor();
                gameBean.mDeepLink = AppInfoUtil.buildGameUri(info).toString();
                gameBean.mPlayerCount = info.getPlayersCount();

                // Direction repeats every four cards as 1, 3, 3, 2; index 5 gives 5 % 4 = 1 and
                // direction 3, and index 7 gives 3 and direction 2.
                float direction = l % 4;
                if (direction == 0) {
                    gameBean.mDirection = 1;
                } else if (direction == 3) {
                    gameBean.mDirection = 2;
                } else {
                    gameBean.mDirection = 3;
                }
                gameBean.mCornorIconUrl = info.getCornerUrl();
                gameBean.mCornorPos = info.getCornerPos();
                gameBean.mRankType = info.getRankType();
                gameBean.mKindTitle = info.getExtra();

                cardlist.add(gameBean);
            }
        }

        return cardlist;
    }
}
