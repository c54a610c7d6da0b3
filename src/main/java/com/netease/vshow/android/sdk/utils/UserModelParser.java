/*
 * Turns server JSON into live-streaming entities by copying same-named fields with optX calls, so
 * missing fields take defaults of 0, "", false or a few explicit values. Two error styles coexist:
 * parsers taking a String catch JSONException, log it and return what was built so far, while the
 * array parsers declare it and fail on the first non-object element. Nick fields are HTML-decoded
 * through StringUtils in list parsers but kept raw in parseUser. parseUserModel stores its result
 * in the shared UserModel singleton rather than a new object.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;

import com.netease.vshow.android.sdk.entity.Anchor;
import com.netease.vshow.android.sdk.entity.Audience;
import com.netease.vshow.android.sdk.entity.ContributeRank;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.entity.GuardEntity;
import com.netease.vshow.android.sdk.entity.LiveAnchor;
import com.netease.vshow.android.sdk.entity.Room;
import com.netease.vshow.android.sdk.entity.Song;
import com.netease.vshow.android.sdk.entity.SongOrder;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.entity.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 把服务器的JSON解析成直播的实体。字段名和实体的属性名相同，缺少的字段取默认值
 */
public class UserModelParser {

	/** 用户卡片 {"user": {...}}，解析后放进 UserModel */
	public static UserModel parseUserModel(Context context, JSONObject response) throws JSONException {
		// No response or a null "user" yields null; a "user" that is not an object makes
		// getJSONObject throw.
		if (response == null || response.isNull("user")) {
			return null;
		}
		// The singleton is updated in place, so every holder of UserModel sees the new user and
		// the returned model is that same shared instance.
		UserModel model = UserModel.getInstance();
		// No anchor info is passed, so currentAnchor stays unset on this user.
		model.setUser(parseUser(response.getJSONObject("user"), null));
		return model;
	}

	public static UserModel parse(Context context, JSONObject response) throws JSONException {
		return parseUserModel(context, response);
	}

	/** 充值面额 {"cashList": [{"cashId", "cash", "c_currency", "m_show_first"}]} */
	public static List<HashMap> parseCashList(JSONObject response) {
		// Never returns null: no response or no cashList array gives an empty list.
		List<HashMap> list = new ArrayList<HashMap>();
		if (response == null) {
			return list;
		}
		JSONArray array = response.optJSONArray("cashList");
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Non-object entries are skipped rather than failing the whole list.
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = item.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every value is stored as text, e.g. {"cash": 10} becomes "cash" -> "10", so
				// callers parse numbers themselves.
				map.put(key, item.optString(key));
			}
			list.add(map);
		}
		return list;
	}

	public static List<HashMap> parse(JSONObject response) {
		return parseCashList(response);
	}

	public static Room parseRoom(JSONObject json) {
		Room room = new Room();
		// Absent or non-numeric numbers read as 0 and absent strings as ""; a null json throws
		// NullPointerException.
		room.setRoomId(json.optInt("roomId"));
		room.setName(json.optString("name"));
		room.setCapacity(json.optInt("capacity"));
		room.setBulletin(json.optString("bulletin"));
		room.setOwnerId(json.optLong("ownerId"));
		room.setVideoStream(json.optInt("videoStream"));
		room.setAudioStream(json.optInt("audioStream"));
		// liveId defaults to -1 instead of 0 when absent.
		room.setLiveId(json.optLong("liveId", -1));
		room.setCarsCount(json.optInt("carsCount"));
		room.setGreetInfo(json.optString("greetInfo"));
		room.setGreetUrl(json.optString("greetUrl"));
		room.setRoomStatus(json.optInt("roomStatus"));
		room.setRoomEventId(json.optInt("roomEventId"));
		room.setRoomType(json.optInt("roomType"));
		room.setAvatar(json.optString("avatar"));
		room.setChatLevel(json.optInt("chatLevel"));
		room.setDuration(json.optInt("duration"));
		return room;
	}

	/** 房间信息里的直播信息 "live"，没有时为空对象 */
	public static JSONObject parseLiveInfo(JSONObject respBody) {
		JSONObject live = respBody.optJSONObject("live");
		// Never null, so callers may read from the result without checking; respBody itself must
		// not be null.
		return live == null ? new JSONObject() : live;
	}

	public static LiveAnchor parseAnchor(JSONObject json) {
		LiveAnchor anchor = new LiveAnchor();
		anchor.setUserId(json.optString("userId"));
		// Defaults differ from parseUser: anchor is true and anchorLevel -1 when absent.
		anchor.setAnchor(json.optBoolean("anchor", true));
		anchor.setAnchorLevel(json.optInt("anchorLevel", -1));
		anchor.setNick(json.optString("nick"));
		anchor.setAvatar(json.optString("avatar"));
		anchor.setWealthLevel(json.optInt("wealthLevel"));
		anchor.setUserNum(json.optLong("userNum"));
		anchor.setType(json.optInt("type"));
		anchor.setAnchorScore(json.optInt("anchorScore"));
		anchor.setWealthScore(json.optInt("wealthScore"));
		anchor.setUpAnchorLevelScore(json.optInt("upAnchorLevelScore"));
		anchor.setUpWealthLevelScore(json.optInt("upWealthLevelScore"));
		anchor.setFollowedCount(json.optInt("followedCount"));
		anchor.setIntro(json.optString("intro"));
		anchor.setFreeGiftTotal(json.optInt("freeGiftTotal"));
		anchor.setForbidOrderSong(json.optBoolean("forbidOrderSong"));
		anchor.setFollowed(json.optBoolean("followed"));
		anchor.setCityId(json.optInt("cityId"));
		anchor.setProvinceId(json.optInt("provinceId"));
		anchor.setCity(json.optString("city"));
		anchor.setSex(json.optInt("sex"));
		anchor.setAge(json.optInt("age"));
		anchor.setLiveCoverUrl(json.optString("liveCoverUrl"));
		return anchor;
	}

	/**
	 * 当前用户：user 是用户对象，anchorInfo 是房间主播（用于判断当前用户是不是这个主播），可为空
	 */
	public static User parseUser(JSONObject json, JSONObject anchorInfo) {
		User user = new User();
		user.setUserId(json.optString("userId"));
		// Nick is kept as sent, without HTML decoding.
		user.setNick(json.optString("nick"));
		user.setAvatar(json.optString("avatar"));
		user.setType(json.optInt("type"));
		user.setAnchor(json.optBoolean("anchor"));
		user.setAnchorLevel(json.optInt("anchorLevel"));
		user.setWealthLevel(json.optInt("wealthLevel"));
		user.setWealthScore(json.optInt("wealthScore"));
		user.setUserNum(json.optLong("userNum"));
		// Currency balances are read as doubles and default to 0.
		user.setcCurrency(json.optDouble("cCurrency", 0));
		user.setcBean(json.optDouble("cBean", 0));
		user.setBoquan(json.optDouble("boquan", 0));
		user.setVip(json.optInt("vip"));
		user.setSex(json.optInt("sex"));
		user.setIntro(json.optString("intro"));
		user.setFeatureCodes(json.optString("featureCodes"));
		// Both stay null when the field is missing or of another type.
		user.setEventBadgeList(json.optJSONArray("eventBadgeList"));
		user.setRoomItemFeatureMap(json.optJSONObject("roomItemFeatureMap"));
		if (anchorInfo != null) {
			// currentAnchor is set only when anchor info is given, comparing user IDs as strings;
			// otherwise the entity keeps its default.
			user.setCurrentAnchor(user.getUserId().equals(anchorInfo.optString("userId")));
		}
		return user;
	}

	/** 关注的主播列表 {"anchors": [...]} */
	public static List<Anchor> parseAnchors(String str) {
		List<Anchor> list = new ArrayList<Anchor>();
		try {
			// Malformed JSON or a non-object element stops parsing; the catch below returns the
			// anchors read so far, possibly none.
			JSONArray array = new JSONObject(str).optJSONArray("anchors");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Anchor a = new Anchor();
				// userId is read as a long here, unlike the string IDs in most other parsers.
				a.setUserId(json.optLong("userId"));
				a.setRoomId(json.optInt("roomId"));
				a.setRoomType(json.optInt("roomType"));
				// Nick is HTML-decoded for display.
				a.setNick(StringUtils.decodeText(json.optString("nick")));
				a.setAvatar(json.optString("avatar"));
				a.setCover(json.optString("cover"));
				a.setLive(json.optBoolean("live"));
				a.setLevel(json.optInt("level"));
				a.setCrowd(json.optInt("crowd"));
				a.setUserNum(json.optLong("userNum"));
				list.add(a);
			}
		} catch (JSONException e) {
			LogUtils.error("UserModelParser", "parseAnchors: " + e);
		}
		return list;
	}

	/** 关注的用户列表 {"users": [...]} */
	public static ArrayList<User> parseUsers(Context context, String str) {
		ArrayList<User> list = new ArrayList<User>();
		try {
			JSONArray array = new JSONObject(str).optJSONArray("users");
			for (int i = 0; array != null && i < array.length(); i++) {
				// Each element goes through parseUser without anchor info; a non-object element
				// ends the loop and the partial list is returned.
				list.add(parseUser(array.getJSONObject(i), null));
			}
		} catch (JSONException e) {
			LogUtils.error("UserModelParser", "parseUsers: " + e);
		}
		return list;
	}

	public static List<Audience> parseAudiences(JSONArray array) throws JSONException {
		List<Audience> list = new ArrayList<Audience>();
		// A null array throws NullPointerException and a non-object element throws JSONException
		// to the caller.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Audience audience = new Audience();
			audience.setUserId(json.optString("userId"));
			audience.setNick(StringUtils.decodeText(json.optString("nick")));
			audience.setAvatar(json.optString("avatar"));
			audience.setWealthLevel(json.optInt("wealthLevel"));
			// anchorLevel defaults to -1 when absent, as in parseAnchor.
			audience.setAnchorLevel(json.optInt("anchorLevel", -1));
			audience.setAnchor(json.optBoolean("anchor"));
			list.add(audience);
		}
		return list;
	}

	public static List<ContributeRank> parseContributeRanks(JSONArray array) throws JSONException {
		List<ContributeRank> list = new ArrayList<ContributeRank>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ContributeRank rank = new ContributeRank();
			rank.setUserId(json.optString("userId"));
			rank.setNick(StringUtils.decodeText(json.optString("nick")));
			rank.setAvatar(json.optString("avatar"));
			// worth is read as a long, so large totals do not overflow an int.
			rank.setWorth(json.optLong("worth"));
			rank.setWealthLevel(json.optInt("wealthLevel"));
			list.add(rank);
		}
		return list;
	}

	public static List<Gift> parseGifts(JSONArray array) throws JSONException {
		List<Gift> list = new ArrayList<Gift>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Gift gift = new Gift();
			gift.setGiftId(json.optInt("giftId"));
			gift.setName(json.optString("name"));
			gift.setImage(json.optString("image"));
			// imageUrl falls back to the image field, and to "" when both are absent.
			gift.setImageUrl(json.optString("imageUrl", json.optString("image")));
			gift.setType(json.optInt("type"));
			gift.setPrice(json.optInt("price"));
			gift.setEffect(json.optInt("effect"));
			// status and roomShowType default to 1 rather than 0 when absent.
			gift.setStatus(json.optInt("status", 1));
			gift.setRoomShowType(json.optInt("roomShowType", 1));
			gift.setNeedFeature(json.optString("needFeature"));
			gift.setGiftGroup(json.optString("giftGroup"));
			list.add(gift);
		}
		return list;
	}

	/** 守护列表 {"guardList": [...]} */
	public static List<GuardEntity> parseGuardList(JSONObject respBody) throws JSONException {
		List<GuardEntity> list = new ArrayList<GuardEntity>();
		// A missing guardList yields an empty list; non-object elements still throw.
		JSONArray array = respBody.optJSONArray("guardList");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			GuardEntity guard = new GuardEntity();
			guard.setUserId(json.optString("userId"));
			guard.setNick(StringUtils.decodeText(json.optString("nick")));
			guard.setAvatar(json.optString("avatar"));
			guard.setGuardPrince(json.optBoolean("guardPrince"));
			list.add(guard);
		}
		return list;
	}

	public static List<Song> parseSongs(JSONArray array) throws JSONException {
		List<Song> list = new ArrayList<Song>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Song song = new Song();
			// aslId, userId and createTime are longs; a non-object element throws JSONException.
			song.setAslId(json.optLong("aslId"));
			song.setSongName(json.optString("songName"));
			song.setOriginalSinger(json.optString("originalSinger"));
			song.setUserId(json.optLong("userId"));
			song.setCreateTime(json.optLong("createTime"));
			list.add(song);
		}
		return list;
	}

	public static List<SongOrder> parseSongOrders(JSONArray array) throws JSONException {
		List<SongOrder> list = new ArrayList<SongOrder>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			SongOrder order = new SongOrder();
			order.setAslId(json.optLong("aslId"));
			order.setSongName(json.optString("songName"));
			order.setOriginalSinger(json.optString("originalSinger"));
			order.setUserId(json.optLong("userId"));
			// Adds the HTML-decoded nick and the status to the same song fields parseSongs reads.
			order.setNick(StringUtils.decodeText(json.optString("nick")));
			order.setStatus(json.optInt("status"));
			list.add(order);
		}
		return list;
	}
}
