/*
 * Holds one game entry's display, package, corner and ad fields, and converts it into
 * ContentValues for storage, leaving out any value that counts as unset. equals and hashCode
 * compare the descriptive fields but ignore id, playersCount, rctStatusLocal, lastPlayTime, extra,
 * infoUrl and layout, so two copies of the same game with different local play data compare equal.
 * getUniqueKey builds a shorter string from sourceId, resType and topicId only.
 */
package com.tordelia.pupolar.app.model.bean;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.app.util.Logger2;

public class GameInfo2 {
	public static int KIND_ONE = 1;
	public static int KIND_TWO = 2;
	public static int KIND_THREE = 3;

	/**
	 * Stored as an int; getId widens it to long. toContentValues writes it as "_id" only when it
	 * is positive.
	 */
	private int id;
	private String sourceId;
	private String topicId;
	private int resType;
	private int bannerType;
	private String bannerIconUrl;
	private String bannerTitle;
	private int playersCount;
	private String name;
	private String iconUrl;
	private String packageUrl;
	private int gameType;
	private int rankType;
	private int runType;
	private String themeColor;
	private String cornerUrl;
	private int cornerPos;
	private int cornerType;
	private int gameVersion;
	private String md5;
	private int orientation;
	private String bgIconUrl;
	/**
	 * Written with a -1 bound, so 0 is stored. It is left out of equals and hashCode, while
	 * rctStatusOrigin is included in both.
	 */
	private int rctStatusLocal;
	private int rctStatusOrigin;
	/**
	 * Written only when above zero and not part of equality, so two entries that differ only in
	 * play time are equal.
	 */
	private long lastPlayTime;
	private int position;
	/**
	 * Neither written by toContentValues nor compared by equals.
	 */
	private String extra;
	private String bannerAdId;
	private String rewardedVideoAdId;
	private String interstitialAdId;
	/**
	 * Only carried in the game JSON of a battle link (Gson); never stored in the database.
	 */
	private String infoUrl;
	/**
	 * Like infoUrl, it is not written to ContentValues and takes no part in equals or hashCode.
	 */
	private int layout;

	public String getBgIconUrl() {
		return bgIconUrl;
	}

	public void setBgIconUrl(String bgIconUrl) {
		this.bgIconUrl = bgIconUrl;
	}

	/**
	 * Returns long although the field and setId use int, so the value always fits in an int.
	 */
	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public int getBannerType() {
		return bannerType;
	}

	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	public String getBannerIconUrl() {
		return bannerIconUrl;
	}

	public void setBannerIconUrl(String bannerIconUrl) {
		this.bannerIconUrl = bannerIconUrl;
	}


	public String getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageUrl() {
		return packageUrl;
	}

	public void setPackageUrl(String packageUrl) {
		this.packageUrl = packageUrl;
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public int getRankType() {
		return rankType;
	}

	/**
	 * Each call logs the new value through Logger2 under the tag "tag" before storing it.
	 */
	public void setRankType(int rankType) {
		Logger2.debug("tag", "current rank type: " + rankType);
		this.rankType = rankType;
	}


	public int getRunType() {
		return runType;
	}

	public void setRunType(int runType) {
		this.runType = runType;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}


	public int getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(int gameVersion) {
		this.gameVersion = gameVersion;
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

	public int getCornerType() {
		return cornerType;
	}

	public void setCornerType(int cornerType) {
		this.cornerType = cornerType;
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

	public int getPlayersCount() {
		return playersCount;
	}

	public void setPlayersCount(int playersCount) {
		this.playersCount = playersCount;
	}

	public int getRctStatusLocal() {
		return rctStatusLocal;
	}

	public void setRctStatusLocal(int rctStatusLocal) {
		this.rctStatusLocal = rctStatusLocal;
	}

	public int getRctStatusOrigin() {
		return rctStatusOrigin;
	}

	public void setRctStatusOrigin(int rctStatusOrigin) {
		this.rctStatusOrigin = rctStatusOrigin;
	}

	public long getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(long lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Setter only; the value is written as "position" when positive and is compared in equals and
	 * hashCode.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The three ad ids have setters only; each is written when non-null, including an empty
	 * string, and each takes part in equality.
	 */
	public void setBannerAdId(String bannerAdId) {
		this.bannerAdId = bannerAdId;
	}

	public void setRewardedVideoAdId(String rewardedVideoAdId){
		this.rewardedVideoAdId = rewardedVideoAdId;
	}

	public void setInterstitialAdId(String interstitialAdId){
		this.interstitialAdId = interstitialAdId;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	/****************************************************
	 Database Insert
	 ***************************************************/

	public ContentValues toContentValues() {
		// Ints use one of two bounds. Columns with bound 0 (for example game_type) skip 0, while
		// columns with bound -1 (res_type, banner_type, corner_type, both rct_status values) store
		// 0 and skip only negative values.
		final ContentValues v = new ContentValues();

		// With the default id 0 the "_id" key is absent, so the values hold no id.
		putIntIfPositive(v, "_id", id);
		putStringIfNotNull(v, "name", name);
		putIntIfGreater(v, "res_type", resType, -1);
		putStringIfNotNull(v, "topic_id", topicId);
		putIntIfPositive(v, "players_count", playersCount);
		putIntIfGreater(v, "banner_type", bannerType, -1);
		putStringIfNotNull(v, "banner_icon_url", bannerIconUrl);
		putStringIfNotNull(v, "banner_title", bannerTitle);
		putStringIfNotNull(v, "source_id", sourceId);
		putStringIfNotNull(v, "package_url", packageUrl);
		putIntIfPositive(v, "game_type", gameType);
		putIntIfPositive(v, "rank_type", rankType);
		putIntIfPositive(v, "run_type", runType);

		putStringIfNotNull(v, "icon_url", iconUrl);
		putStringIfNotNull(v, "theme_color", themeColor);
		putStringIfNotNull(v, "corner_url", cornerUrl);
		putIntIfPositive(v, "corner_pos", cornerPos);
		putIntIfGreater(v, "corner_type", cornerType, -1);
		putIntIfPositive(v, "game_version", gameVersion);

		putStringIfNotNull(v, "md5", md5);
		putIntIfPositive(v, "orientation", orientation);
		// The key is spelled in upper case, unlike every other key here.
		putStringIfNotNull(v, "BG_ICON_URL", bgIconUrl);
		putIntIfGreater(v, "rct_status_local", rctStatusLocal, -1);
		putIntIfGreater(v, "rct_status_origin", rctStatusOrigin, -1);
		// lastPlayTime is a long, so it needs its own helper; the rule is the same positive-only
		// test.
		putLongIfPositive(v, "last_play_time", lastPlayTime);
		putIntIfPositive(v, "position", position);

		putStringIfNotNull(v, "banner_ad_id", bannerAdId);
		putStringIfNotNull(v, "rewarded_video_ad_id", rewardedVideoAdId);
		putStringIfNotNull(v, "interstitial_ad_id", interstitialAdId);
		return v;
	}

	/**
	 * Delegates with bound 0, so only values of 1 or more are written.
	 */
	private void putIntIfPositive(ContentValues target, String key, int value) {
		putIntIfGreater(target, key, value, 0);
	}

	/**
	 * The comparison is strict. For example, value 0 with bound -1 is written, value 0 with bound
	 * 0 is skipped, and value -1 with bound -1 is skipped.
	 */
	private void putIntIfGreater(ContentValues target, String key, int value, int invalidBound) {
		if(value > invalidBound) {
			target.put(key, value);
		}
	}

	private void putLongIfPositive(ContentValues target, String key, long value) {
		if(value > 0) {
			target.put(key, value);
		}
	}

	/**
	 * Only null is skipped; an empty string is written as is.
	 */
	public void putStringIfNotNull(ContentValues target, String key, String value) {
		if(value != null) {
			target.put(key, value);
		}
	}

	/**
	 * Null parts are concatenated as the text "null". For example, sourceId "abc", resType 2 and
	 * topicId null give "abc-2-null".
	 */
	public String getUniqueKey() {
		return sourceId + "-" + resType + "-" + topicId;
	}

	@Override
	public int hashCode() {
		// Uses the usual multiply-by-31 scheme, and int overflow simply wraps. It hashes the same
		// fields equals compares except bgIconUrl, so objects that are equal still get equal
		// hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sourceId == null) ? 0 : sourceId.hashCode());
		result = prime * result + resType;
		result = prime * result + ((topicId == null) ? 0 : topicId.hashCode());
		result = prime * result + bannerType;
		result = prime * result + ((bannerIconUrl == null) ? 0 : bannerIconUrl.hashCode());
		result = prime * result + ((bannerTitle == null) ? 0 : bannerTitle.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((iconUrl == null) ? 0 : iconUrl.hashCode());
		result = prime * result + ((packageUrl == null) ? 0 : packageUrl.hashCode());
		result = prime * result + gameType;
		result = prime * result + rankType;
		result = prime * result + runType;
		result = prime * result + ((themeColor == null) ? 0 : themeColor.hashCode());
		result = prime * result + ((cornerUrl == null) ? 0 : cornerUrl.hashCode());
		result = prime * result + cornerPos;
		result = prime * result + cornerType;
		result = prime * result + gameVersion;
		result = prime * result + ((md5 == null) ? 0 : md5.hashCode());
		result = prime * result + orientation;
		result = prime * result + rctStatusOrigin;
		result = prime * result + position;
		result = prime * result + ((bannerAdId == null) ? 0 : bannerAdId.hashCode());
		result = prime * result + ((rewardedVideoAdId == null) ? 0 : rewardedVideoAdId.hashCode());
		result = prime * result + ((interstitialAdId == null) ? 0 : interstitialAdId.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// The getClass check below means an instance of a subclass never equals a plain GameInfo2,
		// even when every field matches.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GameInfo2 other = (GameInfo2) obj;
		// Each String field is compared the same null-safe way: two nulls match, and a null never
		// matches a non-null value.
		if (sourceId == null) {
			if (other.sourceId != null) {
				return false;
			}
		} else if (!sourceId.equals(other.sourceId)) {
			return false;
		}
		if (resType != other.resType) {
			return false;
		}
		if (topicId == null) {
			if (other.topicId != null) {
				return false;
			}
		} else if (!topicId.equals(other.topicId)) {
			return false;
		}
		if (bannerType != other.bannerType) {
			return false;
		}
		if (bannerIconUrl == null) {
			if (other.bannerIconUrl != null) {
				return false;
			}
		} else if (!bannerIconUrl.equals(other.bannerIconUrl)) {
			return false;
		}
		if (bannerTitle == null) {
			if (other.bannerTitle != null) {
				return false;
			}
		} else if (!bannerTitle.equals(other.bannerTitle)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (iconUrl == null) {
			if (other.iconUrl != null) {
				return false;
			}
		} else if (!iconUrl.equals(other.iconUrl)) {
			return false;
		}
		if (packageUrl == null) {
			if (other.packageUrl != null) {
				return false;
			}
		} else if (!packageUrl.equals(other.packageUrl)) {
			return false;
		}
		if (gameType != other.gameType) {
			return false;
		}
		if (rankType != other.rankType) {
			return false;
		}
		if (runType != other.runType) {
			return false;
		}
		if (themeColor == null) {
			if (other.themeColor != null) {
				return false;
			}
		} else if (!themeColor.equals(other.themeColor)) {
			return false;
		}
		if (cornerUrl == null) {
			if (other.cornerUrl != null) {
				return false;
			}
		} else if (!cornerUrl.equals(other.cornerUrl)) {
			return false;
		}
		if (cornerPos != other.cornerPos) {
			return false;
		}
		if (cornerType != other.cornerType) {
			return false;
		}
		if (gameVersion != other.gameVersion) {
			return false;
		}
		if (md5 == null) {
			if (other.md5 != null) {
				return false;
			}
		} else if (!md5.equals(other.md5)) {
			return false;
		}
		if (orientation != other.orientation) {
			return false;
		}
		// bgIconUrl is compared here but not hashed, which still keeps equal objects' hashes
		// equal.
		if (bgIconUrl == null) {
			if (other.bgIconUrl != null) {
				return false;
			}
		} else if (!bgIconUrl.equals(other.bgIconUrl)) {
			return false;
		}
		// Only the origin status is compared; rctStatusLocal can differ between equal objects.
		if(rctStatusOrigin != other.rctStatusOrigin){
			return false;
		}
		if(position != other.position){
			return false;
		}
		if (bannerAdId == null) {
			if (other.bannerAdId != null) {
				return false;
			}
		} else if (!bannerAdId.equals(other.bannerAdId)) {
			return false;
		}
		if (rewardedVideoAdId == null) {
			if (other.rewardedVideoAdId != null) {
				return false;
			}
		} else if (!rewardedVideoAdId.equals(other.rewardedVideoAdId)) {
			return false;
		}
		if (interstitialAdId == null) {
			if (other.interstitialAdId != null) {
				return false;
			}
		} else if (!interstitialAdId.equals(other.interstitialAdId)) {
			return false;
		}
		return true;
	}
}
