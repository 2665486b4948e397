/*
 * Turns server JSON responses from the match flow into a RoomInfo, a BattleRequest or a single
 * string field. Each parser first checks the top-level code and then reads the data object. All
 * but parseFriendIdFromData accept only code 0, and with org.json's optInt a missing code also
 * reads as 0. Parse errors are caught and printed, so callers get null or a partly filled result
 * instead of an exception. The single-field helpers share parseDataObject: they return null when
 * it yields nothing, and an empty string when data lacks the key.
 */
package com.tordelia.pupolar.app.battle.match;

import android.text.TextUtils;

import com.tordelia.pupolar.app.battle.BattlePlayer;
import com.tordelia.pupolar.app.battle.RoomInfo;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchJsonParser {
	/**
	 * Returns a room only when it has a non-empty roomId, a non-empty gameId and at least two
	 * players; anything else gives null, including malformed JSON or a missing data object.
	 */
	static RoomInfo parseMatchInfo(String json) {
		RoomInfo matchInfo = null;

		try {
			JSONObject root = new JSONObject(json);
			int code = root.optInt("code");
			if (code == 0) {
				matchInfo = new RoomInfo();
				// getJSONObject throws when data is absent, and the catch below turns that into a
				// null result.
				JSONObject returnObject = root.getJSONObject("data");
				matchInfo.roomId = returnObject.optString("roomId");
				matchInfo.gameId = returnObject.optString("gameId");
				JSONArray playersArray = returnObject.optJSONArray("players");
				// Players are copied only when there are two or more entries, so a one-player list
				// leaves players null and the final check rejects it.
				if (playersArray != null && playersArray.length() > 1) {
					List<BattlePlayer> playerList = new ArrayList<>();
					for (int i = 0; i < playersArray.length(); i++) {
						JSONObject object = playersArray.getJSONObject(i);

						BattlePlayer p = new BattlePlayer();
						p.accountId = object.optString("accountId");
						p.nickName = object.optString("nickName");
						p.headerImg = object.optString("headerImg");
						p.sex = object.optInt("sex");
						p.ai = object.optInt("ai");
						p.aiRank = object.optInt("aiRank");
						playerList.add(p);
					}
					matchInfo.players = playerList;
				}
			}
			if (matchInfo != null) {
				Logger2.debug("MatcherInfo", matchInfo.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Drops any partly built room so that an exception always ends in null.
			matchInfo = null;
		}
		if (matchInfo == null || TextUtils.isEmpty(matchInfo.roomId)
				|| TextUtils.isEmpty(matchInfo.gameId)
				|| matchInfo.players == null || matchInfo.players.size() < 2) {
			return null;
		}
		return matchInfo;
	}

	/**
	 * Builds a type 2 request from data; a non-zero code, or JSON that cannot be parsed at all,
	 * returns null.
	 */
	static BattleRequest parseRoomInfo(String json) {
		BattleRequest info = null;

		try {
			JSONObject root = new JSONObject(json);
			int code = root.optInt("code");
			if (code == 0) {
				info = new BattleRequest(2);
				JSONObject returnObject = root.getJSONObject("data");
				info.friendId = returnObject.optString("roomId");
				info.gameId = returnObject.optString("gameId");
				info.roomId = returnObject.optString("accountId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	static BattleRequest parseFriendResult(String json) {
		BattleRequest info = null;

		try {
			JSONObject root = new JSONObject(json);
			int code = root.optInt("code");
			if (code == 0) {
				info = new BattleRequest(1);
				JSONObject returnData = root.optJSONObject("data");
				info.gameId = returnData.optString("gameId");
				info.roomId = returnData.optString("friendId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	static String parseFriendId(String json) {
		JSONObject returnData = parseDataObject(json);
		return returnData != null ? returnData.optString("friendId") : null;
	}

	static String parseAccountId(String json) {
		JSONObject returnData = parseDataObject(json);
		return returnData != null ? returnData.optString("accountId") : null;
	}

	static String parseGameId(String json) {
		JSONObject returnData = parseDataObject(json);
		return returnData != null ? returnData.optString("gameId") : null;
	}

	static String parseGameName(String json) {
		JSONObject returnData = parseDataObject(json);
		return returnData != null ? returnData.optString("gameName") : null;
	}

	static String parseRoomId(String json) {
		JSONObject returnData = parseDataObject(json);
		return returnData != null ? returnData.optString("roomId") : null;
	}

	/**
	 * Unlike the other helpers, this reads friendId only for codes 1 and 2; it returns null for
	 * code 0, a missing data object or bad JSON.
	 */
	static String parseFriendIdFromData(String json) {
		String friendId = null;
		try {
			JSONObject root = new JSONObject(json);
			int code = root.optInt("code");
			if (code == 1 || code == 2) {
				JSONObject returnData = root.optJSONObject("data");
				if (returnData != null) {
					friendId = returnData.optString("friendId");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return friendId;
	}

	/**
	 * Gives the data object for code 0 and null otherwise; only JSONException is caught here.
	 */
	private static JSONObject parseDataObject(String json) {
		JSONObject returnObject = null;
		try {
			JSONObject root = new JSONObject(json);
			int code = root.optInt("code");
			if (code == 0) {
				returnObject = root.optJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnObject;
	}
}
