/*
 * Static helpers that post form requests to the peach endpoints, parse the JSON replies into maps
 * or Room entities, and keep the local peach_session and peach_messages tables in step. Outgoing
 * messages follow a set order. insertOutgoingMessage stores a local row keyed by a millisecond id
 * and returns a uri, sendAndStoreMessage uploads text or voice and rewrites that row with server
 * data, and markMessageFailed sets it to "fail". Incoming pages come from
 * fetchMessageFlowFromRemote, which hands the raw reply to saveMessageFlow; paging counters live
 * in preferences keyed by session id plus session token. Read state flows back through
 * reportSessionRead and markMessagesReadRemote, which lower the session's unread count and notify
 * ConversationLoadWatcher.
 */
package com.netease.huatian.module.publish;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SimpleSQLiteQuery;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.module.conversation.AudioManager;
import com.netease.huatian.module.conversation.ConversationLoadWatcher;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.publish.peach.MessageResult;
import com.netease.huatian.module.square.group.GroupHelper;
import com.netease.huatian.room.HTRoomDataBase;
import com.netease.huatian.room.enties.PeachMessageEntity;
import com.netease.huatian.room.enties.PeachSessionEntity;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HttpResultWrapper;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桃花传书API接口
 */

public class PeachDataApi {

	/**
	 * 解析会话接口的返回值
	 */
	public static PeachSessionEntity parseSessionFromJson(JsonObject json) {
		PeachSessionEntity session = null;
		try {
			session = new PeachSessionEntity();
			JsonObject sessionJ = json.getAsJsonObject("session");
			session.setSessionId(sessionJ.get("id").getAsString());
			// The owner id comes from the current login, not from the reply, so the stored session
			// is found by the token-filtered session queries.
			String myid = Utils.getSessionToken();
			session.setMyId(myid);
			session.setPrettyTime(sessionJ.get("prettyTime").getAsString());
			session.setLastTime(sessionJ.get("lastTime").getAsLong());
			session.setState(sessionJ.get("state").getAsInt());
			session.setUnreadCount(sessionJ.get("unread").getAsInt());

			JsonObject withUser = json.getAsJsonObject("withUser");
			session.setFriendId(withUser.get("id").getAsString());
			session.setFriendName(withUser.get("name").getAsString());
			String avatar = withUser.get("avatar").getAsString();
			// The avatar has "&quot;" turned back into a quote and everything from the last '#'
			// removed. For example, "a.jpg#x" becomes "a.jpg". A null result is stored as an empty
			// string.
			avatar = StringUtils.replace(avatar, "&quot;", "\"");
			if (avatar == null) {
				avatar = "";
			} else {
				int index = avatar.lastIndexOf('#');
				if (index != -1) {
					avatar = avatar.substring(0, index);
				}
			}
			session.setFriendAvatar(avatar);

			JsonObject lastMessage = json.getAsJsonObject("lastMessage");
			session.setLastMessageContent(lastMessage.get("richContent").getAsString());
			session.setLastMessageType(lastMessage.get("type").getAsInt());
			session.setBottleOwnerId(json.get("bottleOwnerId").getAsString());

		} catch (Exception e) {
			L.error(e);
		}
		return session;
	}

	/**
	 * Returns a map with code and apiErrorMessage filled by JsonUtils.fillMap; an empty or
	 * unparsable reply leaves the map empty. sessionKey is the form field name under which the
	 * session id is sent.
	 */
	public static HashMap<String, Object> queryRemoteByType(
			Context context, String sessionId, String type , String sessionKey) {

		HashMap<String, Object> results = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// keys and values are paired by position, so each access_token entry sends
		// Utils.getUserId(context).
		String[] keys = { sessionKey,"access_token", "type" };
		String[] values = { sessionId, Utils.getUserId(context), type };
		params = HttpUtils.addParams(params, keys, values);
		String res = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_QUERY_BY_TYPE,
				params);
		if (!TextUtils.isEmpty(res)) {
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(res);
				String[] strings = { "code", "apiErrorMessage" };
				Object[] objects = { 0, "", "" };
				JsonUtils.fillMap(jsonRes, results, strings, objects);

			} catch (JSONException e) {
				L.logException(e);
			}

		}
		return results;
	}

	public static void saveSession(PeachSessionEntity session) {
		HTRoomDataBase.getInstance().peachSessionDao().insert(session);
	}

	/**
	 * 取出lastTime之前我的本地session
	 */
	public static List<PeachSessionEntity> querySessionsBefore(String orderBy,
			long lastTime) {
		// orderBy is formatted into the SQL text rather than bound, so it must be a ready ORDER BY
		// expression. The page is fixed at 20 rows and lastTime is exclusive: with lastTime 1000,
		// a session at exactly 1000 is left out.
		String sql = "SELECT * FROM peach_session WHERE myid = ? AND lastTime < ? ORDER BY %s LIMIT ?";

		String sqlString = String.format(sql, orderBy);
		return HTRoomDataBase.getInstance().peachSessionDao().query(new SimpleSQLiteQuery(sqlString,
				new Object[]{Utils.getSessionToken(), lastTime, 20}));
	}

	/**
	 * 取出sessionId的所有消息
	 */
	static List<PeachMessageEntity> queryMessagesBySession(String sessionId) {

		// Ascending createTime puts the oldest message at index 0, which checkLastMessageFlag
		// relies on.
		String sql = "SELECT * FROM peach_messages WHERE sessionId = ? AND my_id = ? "
				+ " ORDER BY createTime ASC";

		return HTRoomDataBase.getInstance().peachMessageDao().query(new SimpleSQLiteQuery(sql,
				new Object[]{sessionId, Utils.getSessionToken()}));
	}

	static List<PeachMessageEntity> queryUnconfirmedMessages(String sessionId) {
		// Rows whose confirmed column equals "fail" are left out; ascending order makes the last
		// element the newest remaining message, which updateSessionFromMessages takes.
		String sql = "SELECT * FROM peach_messages WHERE sessionId = ? AND my_id = ?  AND confirmed <> ? ORDER BY %s";

		String sqlString = String.format(sql, "createTime ASC");
		return HTRoomDataBase.getInstance().peachMessageDao().query(new SimpleSQLiteQuery(sqlString,
				new Object[]{sessionId, Utils.getSessionToken(), "fail"}));
	}

	/**
	 * Same filter and order as queryMessagesBySession, but the DAO hands back LiveData for
	 * observers instead of a one-off list.
	 */
	public static LiveData<List<PeachMessageEntity>> observeSessionMessages(String sessionId) {
		String sql = "SELECT * FROM peach_messages WHERE sessionId = ? AND my_id = ? "
				+ " ORDER BY createTime ASC";
		return HTRoomDataBase.getInstance().peachMessageDao().observe(new SimpleSQLiteQuery(sql,
				new Object[]{sessionId, Utils.getSessionToken()}));
	}


	/**
	 * Despite the name, this reads the oldest message (index 0 of an ascending list) and reports
	 * whether it was sent by this login; an empty session gives false.
	 */
	public static boolean checkLastMessageFlag(String sessionId) {
		List<PeachMessageEntity> list = queryMessagesBySession(sessionId);
		if (list != null && list.size() > 0) {
			PeachMessageEntity message = list.get(0);
			return message.isFromMe();
		}
		return false;
	}

	/**
	 * Ownership is decided by bottleOwnerId when the stored session has one, otherwise by whether
	 * this login wrote the oldest message. A session missing from the local table gives false.
	 */
	public static boolean isSessionOwner(String sessionId) {
		PeachSessionEntity session = HTRoomDataBase.getInstance().peachSessionDao().find(sessionId, Utils.getSessionToken());
		if (session != null) {
			if (StringUtils.isNotEmpty(session.getBottleOwnerId())) {
				return StringUtils.isEqual(session.getBottleOwnerId(), Utils.getSessionToken());
			} else {
				return checkLastMessageFlag(sessionId);
			}
		}
		return false;
	}

	/**
	 * The showTime argument is bound to the mark_read column, not show_time; joinMessageIds passes
	 * false to select rows whose mark_read is still 0. order is formatted into the SQL text.
	 */
	private static List<PeachMessageEntity> queryMessagesFromDb(
			String sessionId, String toid, String myid, boolean showTime,
			String order) {
		String sql = "SELECT * FROM peach_messages WHERE sessionId = ? AND my_id = ?  AND friend_id = ? AND mark_read = ? ORDER BY %s";
		String sqlString = String.format(sql, order);
		return HTRoomDataBase.getInstance().peachMessageDao().query(new SimpleSQLiteQuery(sqlString,
				new Object[]{sessionId, myid, toid, boolToInt(showTime)}));
	}

	/**
	 * Returns the createTime of the newest row whose show_time is 1, as a string, or null when
	 * none exists; sendAndStoreMessage parses it back with Long.parseLong.
	 */
	public static String getLatestMessageCreateTime(Context context,
			String sessionId) {
		L.log("latestMessageCreateTime",
						"sid=" + sessionId + " mid=" + Utils.getSessionToken(context));
		String sql = "SELECT * FROM peach_messages WHERE sessionId = ? AND my_id = ?  AND show_time = ? ORDER BY %s";

		String sqlString = String.format(sql, "createTime DESC");
		List<PeachMessageEntity> list = HTRoomDataBase.getInstance().peachMessageDao().query(new SimpleSQLiteQuery(sqlString,
				new Object[]{sessionId, Utils.getSessionToken(), boolToInt(true)}));
		if (list != null && list.size() > 0) {
			PeachMessageEntity message = list.get(0);
			return String.valueOf(message.getCreateTime());
		}
		return null;
	}

	/**
	 * Boolean filters are bound as 1 or 0, so the columns they match are compared as integers.
	 */
	static int boolToInt(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * 标记单条消息已读
	 */
	public static void markEntityRead(PeachMessageEntity entity) {
		// insertOrReplace rewrites the whole row, so any other field changed on the entity is
		// stored too; the watcher is told afterwards so listeners see the new status.
		entity.setStatus("read");
		HTRoomDataBase.getInstance().peachMessageDao().insertOrReplace(entity);
		ConversationLoadWatcher.getInstance().notifyChanged();
	}

	/**
	 * An unknown id does nothing.
	 */
	public static void markMessageReadById(Context context, String messageId) {
		PeachMessageEntity entity = HTRoomDataBase.getInstance().peachMessageDao().findById(messageId);
		if (entity != null) {
			markEntityRead(entity);
		}
	}

	/**
	 * Null or empty lists skip the DAO call entirely.
	 */
	public static void saveMessages(List<PeachMessageEntity> messages) {
		if (messages != null && messages.size() > 0) {
			HTRoomDataBase.getInstance().peachMessageDao().insertAll(messages);
		}
	}

	/**
	 * messageIds is a comma-separated id list. When it is empty the whole session is marked read
	 * instead, and when the session id is empty as well nothing happens.
	 */
	public static void markMessagesReadRemote(final Context context, final String sessionId,
											  final String messageIds, final String fromUserId) {
		if (TextUtils.isEmpty(messageIds)) {
			if (!TextUtils.isEmpty(sessionId)) {
				markSessionReadRemote(context, sessionId);
			}
			return;
		}
		final List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("fromUserId", fromUserId));
		params.add(new BasicNameValuePair("messageIds", messageIds));
		params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

		// The request and database work run on ThreadHelp's executor, so this method returns
		// before the server answers.
		ThreadHelp.execute(new Runnable() {
			int lastResult = 0;

			@Override
			public void run() {
				// counter counts attempts: a reply code other than 1 on the first try causes one
				// retry, and the loop stops after the second reply whatever it is.
				int counter = 0;
				int ret;
				// 最多请求两次
				do {
					String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_MARK_MESSAGES_READ, params);
					ret = new HttpResultWrapper(response).getCode();
					lastResult = ret;
				} while (++counter < 2 && ret != 1);

				// Local rows and the unread count change only when the server returned code 1; any
				// other final code leaves local state untouched.
				if (ret == 1) {

					for (String id : messageIds.split(",")) {
						PeachMessageEntity entity = HTRoomDataBase.getInstance().peachMessageDao().findById(id);
						if (entity != null) {
							entity.setMarkRead(true);
							HTRoomDataBase.getInstance().peachMessageDao().insertOrReplace(entity);
						}
					}

					// The decrease equals the number of ids sent, not the number found locally.
					// For example "7,8,9" lowers unread by 3 even if only two rows exist.
					int count = messageIds.split(",").length;
					decreaseUnreadCount(context, sessionId, count);
				}
			}
		});
	}

	/**
	 * Session-wide variant: an empty session id returns at once, and success sets mark_read to 1
	 * on every row of the session for this login.
	 */
	public static void markSessionReadRemote(final Context context, final String sessionId) {

		if (TextUtils.isEmpty(sessionId)) {
			return;
		}

		ThreadHelp.execute(new Runnable() {
			int lastResult = 0;

			@Override
			public void run() {

				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

				int counter = 0;
				int ret;
				// 最多请求两次
				do {
					String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_MARK_SESSION_READ, params);
					ret = new HttpResultWrapper(response).getCode();
					lastResult = ret;
				} while (++counter < 2 && ret != 1);

				if (ret == 1) {
					HTRoomDataBase.getInstance().peachMessageDao().updateMarkRead(sessionId, Utils.getSessionToken(), 1);
					// Passing -1 tells reduceSessionUnread to clear the count to 0 rather than
					// subtract.
					decreaseUnreadCount(context, sessionId, -1);
				}
			}
		});
	}

	/**
	 * count为-1时清零未读数
	 */
	public static void reduceSessionUnread(PeachSessionEntity entity, int count) {
		if (entity != null) {
			// Example: unread 5 and count 2 gives 3; count 7 gives 0 because of the clamp; count
			// -1 gives 0.
			int unread = -1 == count ? 0 : Math.max(0, entity.getUnreadCount() - count);
			// The row is written and the watcher notified only when the value actually changes, so
			// repeated reports cause no extra reloads.
			if (entity.getUnreadCount() != unread) {
				entity.setUnreadCount(unread);
				HTRoomDataBase.getInstance().peachSessionDao().insertOrReplace(entity);
				ConversationLoadWatcher.getInstance().notifyChanged();
			}
		}
	}

	/**
	 * Map keys default through fillMap, the raw reply is kept under "result", and state,
	 * maxGetTimes and maxGetTimesVip are then overwritten with optInt so they hold ints defaulting
	 * to 0.
	 */
	public static HashMap<String, Object> fetchBottle(Context context) {
		HashMap<String, Object> results = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "access_token" };
		String[] values = { Utils.getUserId() };
		params = HttpUtils.addParams(params, keys, values);
		String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_GET_BOTTLE,
				params);
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(response);
				String[] strings = { "code", "apiErrorMessage", "state", "bottle",
						"owner", "maxGetTimes", "maxGetTimesVip" };
				Object[] objects = { 0, "", 0, "", "", 0, 0 };
				JsonUtils.fillMap(jsonResponse, results, strings, objects);
				results.put("result", response);
				results.put("state", JsonUtils.optInt(jsonResponse, "state", 0));
				results.put("maxGetTimes",
						JsonUtils.optInt(jsonResponse, "maxGetTimes", 0));
				results.put("maxGetTimesVip",
						JsonUtils.optInt(jsonResponse, "maxGetTimesVip", 0));
			} catch (JSONException e) {
				L.logException(e);
			}
		}
		return results;
	}

	/**
	 * Besides the fillMap keys, extraCode and extraApiErrorMessage are added as unescaped strings
	 * defaulting to "", and serviceTime as a long defaulting to 0.
	 */
	public static HashMap<String, Object> queryUnreadMessagesCount(Context context) {
		HashMap<String, Object> results = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "access_token" };
		String[] values = { Utils.getUserId(context) };
		params = HttpUtils.addParams(params, keys, values);
		String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_UNREAD_STATUS,
				params);
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(response);
				String[] strings = { "code", "apiErrorMessage", "state",
						"maxGetTimes", "maxGetTimesVip", "unreadCount" };
				Object[] objects = { 0, "", 0, 0, 0, 0 };
				JsonUtils.fillMap(jsonResponse, results, strings, objects);
				results.put("state", JsonUtils.optInt(jsonResponse, "state", 0));
				results.put("maxGetTimes",
								JsonUtils.optInt(jsonResponse, "maxGetTimes", 0));
				results.put("maxGetTimesVip",
						JsonUtils.optInt(jsonResponse, "maxGetTimesVip", 0));
				results.put("extraCode", JsonUtils.optUnescapedString(jsonResponse, "extraCode", ""));
				results.put("extraApiErrorMessage", JsonUtils.optUnescapedString(jsonResponse, "extraApiErrorMessage", ""));
				results.put("serviceTime", JsonUtils.optLong(jsonResponse, "serviceTime",0));
			} catch (JSONException e) {
				L.logException(e);
			}
		}
		return results;
	}

	/**
	 * Posts a typed text item to the throw endpoint; "prompts" holds the reply's JSONArray, or
	 * null when the reply has none, since optJSONArray returns null for a missing key.
	 */
	public static HashMap<String, Object> sendTypedContent(Context context,
														   int type, String content) {

		HashMap<String, Object> results = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "type", "content", "access_token" };
		String[] values = { String.valueOf(type), content,
				Utils.getUserId(context) };
		params = HttpUtils.addParams(params, keys, values);
		String res = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_THROW_BOTTLE,
				params);
		if (!TextUtils.isEmpty(res)) {
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(res);
				String[] strings = { "code", "apiErrorMessage", "state", "bottle",
						"owner", "maxGetTimes", "maxGetTimesVip", "subText" };
				Object[] objects = { 0, "", 0, "", "", 0, 0, "" };
				JsonUtils.fillMap(jsonRes, results, strings, objects);
				JSONArray prompts = jsonRes.optJSONArray("prompts");
				results.put("prompts", prompts);
			} catch (JSONException e) {
				L.logException(e);
			}

		}
		return results;
	}

	/**
	 * Only messageType 15 (voice upload) and 14 (text form post) reach the server; any other type
	 * returns true at once without a request or a database write.
	 */
	public static boolean sendAndStoreMessage(final Context context,
			MessageSender.MessageInfo messageInfo, Uri insertedUri,
			final MessageSender.AvatarListener listener) {
		HttpResultWrapper wrapper;
		switch (messageInfo.messageType) {
		case 15:
			wrapper = sendVoiceMessage(context, messageInfo);
			break;
		case 14:
			wrapper = sendTextMessage(context, messageInfo);
			break;
		default:
			return true;
		}
		
		// Code 547 is handled before the success check. With a listener, SetProfileAvatar is
		// posted through a Handler on the main looper so it runs on the main thread; without one,
		// the dialog helper is called directly with the context.
		if (wrapper.getCode() == 547) {
			if (listener != null){
				Handler handler = new Handler(context.getMainLooper()){
					public void handleMessage(Message msg) {
						listener.SetProfileAvatar();
					};
				};
				handler.sendEmptyMessage(0);
			}else {
				ResultParser.showAvatarSettingDialog(context);
			}
		}

		if (wrapper.isSuccess()) {
			try {
				// The local row written by insertOutgoingMessage is found by the id in
				// insertedUri, falling back to messageInfo.localId; if neither matches, a fresh
				// entity is filled instead.
				String rawUri = PeachMessageEntity.parseId(insertedUri);
				if (StringUtils.isEmpty(rawUri)) {
					rawUri = String.valueOf(messageInfo.localId);
				}

				PeachMessageEntity message = HTRoomDataBase.getInstance().peachMessageDao().findById(rawUri);
				if (message == null) {
					message = new PeachMessageEntity();
				}

				String response = wrapper.getContent();
				// JSON解析，更新消息、消息发送成功、session信息获取完成

				JSONObject res = new JSONObject(response);

				// Each field below falls back to a default or to the data already in messageInfo
				// when the reply lacks it.
				int sessionState = JsonUtils.optInt(res, "sessionState", 0);
				// 1 解析消息体
				JSONObject msgJ = JsonUtils.getJSONObject(res, "message");
				String messageId = JsonUtils.optUnescapedString(msgJ, "id", "");
				String sessionId = JsonUtils.optUnescapedString(msgJ, "sessionId",
						messageInfo.conversationId);
				String richContent = JsonUtils.optUnescapedString(msgJ, "richContent",
						messageInfo.content);
				long createTime = JsonUtils.optLong(msgJ, "createTime", 0);
				// Stored types are the server type plus 14, so server type 0 becomes 14 and 1
				// becomes 15, the same values dispatched in the switch above;
				// updateSessionFromMessages subtracts 14 again.
				int type = 14 + JsonUtils.optInt(msgJ, "type", 0);
				// The server flag defaults to unread, so markRead is false unless the reply says
				// otherwise.
				boolean markRead = !JsonUtils.optBooleanSafe(msgJ, "unread", true);

				// 2 消息发送成功
				message.setId(messageId);
				message.setSessionId(sessionId);
				message.setFromMe(true);
				message.setRichContent(richContent);
				message.setType(type);
				// A missing or zero server createTime keeps whatever createTime the local row
				// already had.
				if (createTime > 0) {
					message.setCreateTime(createTime);
				}
				message.setMarkRead(markRead);
				// For voice, the recorded file path and the server id are passed to
				// FileUtil.renameFile, and the stored voice path becomes HTUtils.getAacPath of
				// that id, so the file is later looked up by server id. The length prefers
				// voice.length from the reply over the recorded voiceTime.
				if (15 == messageInfo.messageType) {
					String localMessageId = messageId;
					String oldFilePath = messageInfo.voiceMsgId;
					FileUtil.renameFile(oldFilePath, localMessageId);
					int length = JsonUtils.optInt(JsonUtils.getJSONObject(msgJ, "voice"), "length",
										messageInfo.voiceTime);
					message.setVoiceLength(length);
					message.setVoicePath(HTUtils.getAacPath(localMessageId));
				}

				// 3 接收者信息

				JSONObject toUser = JsonUtils.getJSONObject(res, "toUser");
				// Receiver fields fall back to the target user id for the id and to "" for avatar
				// and name; age falls back to 0.
				String friendId = JsonUtils.optUnescapedString(toUser, "id",
						messageInfo.targetUserId);
				String friendAvatar = JsonUtils.optUnescapedString(toUser, "avatar", "");
				String friendName = JsonUtils.optUnescapedString(toUser, "name", "");
				message.setFriendId(friendId);
				message.setFriendName(friendName);
				message.setFriendAvatar(friendAvatar);
				int age = JsonUtils.optInt(toUser, "age", 0);
				message.setFriendAge(age);
				// 4 发送者信息
				JSONObject fromUser = JsonUtils.getJSONObject(res, "fromUser");
				// Sender id and avatar fall back to the current session token and the current
				// profile avatar.
				String myId = JsonUtils.optUnescapedString(fromUser, "id",
						Utils.getSessionToken());
				String myAvatar = JsonUtils.optUnescapedString(fromUser, "avatar",
						UserPageInfoUtils.getAvatar());
				message.setMyId(myId);
				message.setMyAvatar(myAvatar);

				message.setStatus("unread");

				message.setSessionState(sessionState);

				try {
					// The lookup runs before this message is stored, so it sees only earlier
					// time-showing rows. Example: last shown at 1,000,000 ms, a message at
					// 1,060,000 gets no time, one at 1,060,001 does; no earlier row means it
					// shows. A parse failure sets false.
					String lastTime = getLatestMessageCreateTime(context,
							sessionId);
					if (lastTime != null) {
						L.log(MessageHelper.class,
								" latestCreateTime: " + lastTime + " createTime: " + createTime);
					}
					// 距上一条显示时间的消息超过一分钟时显示时间
					message.setShowTime(lastTime == null
							|| createTime > Long.parseLong(lastTime)
							+ 60000);
				} catch (Exception e) {
					L.logException(e);
					message.setShowTime(false);
				}

				// 5 消息内容存入db
				HTRoomDataBase.getInstance().peachMessageDao().insertOrReplace(message);
				// True means the row was stored; a JSON error after a successful send, or any
				// unsuccessful send, ends at false.
				return true;

			} catch (JSONException e) {
				L.logException(e);
			}
		}
		return false;
	}

	/**
	 * voiceMsgId is used as the path of the recorded file, uploaded as the multipart field
	 * "voiceData". Session id, length and an empty dunToken travel in the query string, and the
	 * reply code is passed to GroupHelper.checkAccountStatus after the generic error handling.
	 */
	public static HttpResultWrapper sendVoiceMessage(Context context,
			MessageSender.MessageInfo messageInfo) {
		HttpResultWrapper result = null;
		File file = new File(messageInfo.voiceMsgId);
		String url = ApiUrls.PEACH_SEND_VOICE + "?access_token="
				+ Utils.getUserId(context)
				+ "&sessionId=" + messageInfo.conversationId + "&length="
				+ messageInfo.voiceTime + "&dunToken=";
		String response = HttpUtils.uploadFile(context, url, OkHttpHelper.createMultipartBody("voiceData", file, null));
		ResultParser.handleErrorResponse(context, response);
		result = new HttpResultWrapper(response);
		GroupHelper.checkAccountStatus(result.getCode());
		return result;
	}

	/**
	 * The content goes through PublishContentFragment.parseEmojiIfNeeded before posting; the
	 * wrapper is returned whether or not the call succeeded.
	 */
	public static HttpResultWrapper sendTextMessage(Context context,
			MessageSender.MessageInfo messageInfo) {
		
		HttpResultWrapper result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "sessionId", "content", "access_token" };
		String[] values = { messageInfo.conversationId, PublishContentFragment.parseEmojiIfNeeded(messageInfo.content),
				Utils.getUserId(context) };
		params = HttpUtils.addParams(params, keys, values);
		String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_SEND_TEXT,
				params);
		ResultParser.handleErrorResponse(context, response);
		result = new HttpResultWrapper(response);
		return result;
	}

	/**
	 * Uploads a recorded file to the throw endpoint with type and length in the query string; the
	 * reply is parsed exactly like sendTypedContent's, prompts included.
	 */
	public static HashMap<String, Object> uploadVoice(Context context,
			int type, int length, String filePath) {

		String url = ApiUrls.PEACH_THROW_BOTTLE + "?access_token="
				+ Utils.getUserId(context)
				+ "&type=" + type + "&length=" + length + "&dunToken=";

		String response = HttpUtils.uploadFile(context, url,
				OkHttpHelper.createMultipartBody("voiceData", new File(filePath), null));
		HashMap<String, Object> results = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(response);
				String[] strings = { "code", "apiErrorMessage", "state", "bottle",
						"owner", "maxGetTimes", "maxGetTimesVip", "subText" };
				Object[] objects = { 0, "", 0, "", "", 0, 0, "" };
				JsonUtils.fillMap(jsonRes, results, strings, objects);
				JSONArray prompts = jsonRes.optJSONArray("prompts");
				results.put("prompts", prompts);
			} catch (JSONException e) {
				L.logException(e);
			}
		}
		return results;
	}

	/**
	 * Returns code, apiErrorMessage and sessionId for the given bottle id; an empty or unparsable
	 * reply gives an empty map.
	 */
	public static HashMap<String, Object> getBottleInfo(Context context,
			String bottleId) {
		HashMap<String, Object> results = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "bottleId", "access_token" };
		String[] values = { bottleId, Utils.getUserId(context) };
		params = HttpUtils.addParams(params, keys, values);
		String res = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_BOTTLE_SESSION,
				params);
		if (!TextUtils.isEmpty(res)) {
			JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(res);
				String[] strings = { "code", "apiErrorMessage", "sessionId" };
				Object[] objects = { 0, "", "", "" };
				JsonUtils.fillMap(jsonRes, results, strings, objects);

			} catch (JSONException e) {
				L.logException(e);
			}

		}
		return results;
	}

	/**
	 * Sets the row with this local id to status "send" on the executor; a missing row is skipped.
	 */
	public static void markMessageSentAsync(final Context context,
			final long messageId) {
		ThreadHelp.execute(new Runnable() {
			@Override
			public void run() {
				PeachMessageEntity message = HTRoomDataBase.getInstance().peachMessageDao().findById(String.valueOf(messageId));
				if (message != null) {
					message.setStatus("send");
					HTRoomDataBase.getInstance().peachMessageDao().insertOrReplace(message);
				}
			}
		});
	}

	/**
	 * Returns MessageResult 0 for an emptied first page, 3 after saving a page, and 1 on any
	 * exception. The forbid flag carries whatever was read before the failure, so a parse error at
	 * the top reports false.
	 */
	static MessageResult saveMessageFlow(Context context, String response,
			String sessionId, long localTime) {
		boolean isBottleOwnerForbidden = false;
		try {
			L.log(context, "insertMessageFlowToDB1");

			JSONObject res = new JSONObject(response);

			int sessionState = JsonUtils.optInt(res, "sessionState", 0);

			JSONObject toUser = JsonUtils.getJSONObject(res, "withUser");
			JSONObject pageInfo = JsonUtils.getJSONObject(res, "pageinfo");
			JSONArray messages = JsonUtils.optJSONArray(res, "messages");

			String friendId = JsonUtils.optUnescapedString(toUser, "id", "");
			String friendName = JsonUtils.optUnescapedString(toUser, "name", "");
			isBottleOwnerForbidden = JsonUtils.optBooleanSafe(toUser, "isForbid", false);
			String friendAvatar = JsonUtils.optUnescapedString(toUser, "avatar", "");
			int age = JsonUtils.optInt(toUser, "age", 0);
			int newMessageCount = messages.length();

			// The offset adds this page to the stored offset for this session and login. Example:
			// stored 20, page of 20, total 50 gives offset 40 and hasMore true; a next page of 10
			// gives 50 and hasMore false.
			int totalCount = JsonUtils.optInt(pageInfo, "totalSize", 0);
			int offsetCount = PrefHelper
					.getInt2(sessionId
							+ Utils.getSessionToken(context)
							+ "peach_message_offset_num",
							0) + newMessageCount;
			boolean hasMore = totalCount > offsetCount;

			PrefHelper.putInt2(sessionId + Utils.getSessionToken(context) + "peach_message_total_size", totalCount);
			PrefHelper.putInt2(sessionId + Utils.getSessionToken(context) + "peach_message_offset_num", offsetCount);
			PrefHelper.putBoolean3(sessionId + Utils.getSessionToken(context) + "peach_message_hasmore", hasMore);
			// This key has no session id, so it holds the total of whichever session was loaded
			// last.
			PrefHelper.putInt2(Utils.getSessionToken(context) + "peach_message_total_size",
					totalCount);

			// An empty page with localTime 0 deletes the friend's read and unread rows of the
			// session and returns result 0. An empty page with a non-zero localTime falls through, saves nothing and
			// returns result 3.
			if (newMessageCount < 1) {

				if (localTime == 0) {
					HTRoomDataBase.getInstance().peachMessageDao().replaceStatus(sessionId, Utils.getSessionToken(), friendId, "unread", "read");
					return new MessageResult(0, isBottleOwnerForbidden);
				}
			}

			L.log(context, "insertMessageFlowToDB2");

			long cacheShowTime = 0;
			List<PeachMessageEntity> messageList = new ArrayList<>();

			// Timestamp rule used below: the first message always shows time and becomes the
			// anchor. A later one shows time only when the anchor minus its createTime exceeds
			// 300,000 ms. Example: anchor 1,000,000 and message 600,000 gives 400,000, so it shows
			// and becomes the new anchor.
			for (int i = 0; i < newMessageCount; i++) {
				JSONObject message = messages.getJSONObject(i);
				JSONObject voice = JsonUtils.getJSONObject(message, "voice");
				String messageId = JsonUtils.optUnescapedString(message, "id", "");
				String createTimeStr = JsonUtils.optUnescapedString(message,
						"createTime", "");
				boolean isMyMessage = JsonUtils.optBooleanSafe(message,
						"isFromUserLoginUser", false);
				String richContent = JsonUtils.optUnescapedString(message,
						"richContent", "");
				int type = 14 + JsonUtils.optInt(message, "type",
						0);
				// Here markRead holds the server's "unread" flag as it is. True gives status
				// "unread" and is passed inverted to setMarkRead.
				boolean markRead = JsonUtils.optBooleanSafe(message, "unread",
						false);
				String readFlag = markRead ? "unread" : "read";
				long createTime = StringUtils
						.parseLong(createTimeStr);
				// 与上一条显示时间的消息间隔超过5分钟时显示时间
				boolean show = false;
				if (cacheShowTime - createTime > 5 * 60 * 1000
						|| cacheShowTime == 0) {
					show = true;
					cacheShowTime = createTime;

				}

				PeachMessageEntity peachMessage = new PeachMessageEntity();
				peachMessage.setId(messageId);
				peachMessage.setSessionId(sessionId);
				peachMessage.setStatus(readFlag);
				peachMessage.setSessionId(sessionId);
				String content = richContent;
				peachMessage.setRichContent(content);
				peachMessage.setSessionState(sessionState);
				peachMessage.setCreateTime(createTime);
				peachMessage.setFriendAge(age);
				peachMessage.setFriendId(friendId);
				peachMessage.setFriendName(friendName);
				peachMessage.setFriendAvatar(friendAvatar);
				peachMessage.setFromMe(isMyMessage);
				peachMessage.setType(type);
				// My id and avatar come from the current login rather than from the reply.
				peachMessage.setMyId(Utils.getSessionToken());
				peachMessage.setMyAvatar(UserPageInfoUtils.getAvatar());

				peachMessage.setVoiceLength(JsonUtils.optInt(voice, "length", 0));
				peachMessage.setVoicePath(HTUtils.getAacPath(messageId));

				peachMessage.setMarkRead(!markRead);
				peachMessage.setShowTime(show);

				messageList.add(peachMessage);
			}

			// All rows are written in one insertAll after the loop, so a JSON error on any message
			// throws before saving and none of the page is stored.
			saveMessages(messageList);
			return new MessageResult(3, isBottleOwnerForbidden);

		} catch (Exception e) {
			L.logException(e);
		}
		return new MessageResult(1, isBottleOwnerForbidden);

	}

	/**
	 * Builds a comma-separated list of ids of this friend's rows in the session whose mark_read is
	 * 0, oldest first. Example: ids 7 and 9 give "7,9"; no rows or a query error give "".
	 */
	public static String joinMessageIds(String sessionId, String friendId) {
		List<PeachMessageEntity> list = null;
		StringBuilder messageIds = new StringBuilder();
		try {
			list = queryMessagesFromDb(sessionId, friendId,
					Utils.getSessionToken(), false, "createTime ASC");
		} catch (Exception e) {
			L.error(e);
		}
		if (list != null && list.size() > 0) {
			for (PeachMessageEntity message : list) {
				messageIds.append(message.getId());
				messageIds.append(",");
			}
			messageIds.deleteCharAt(messageIds.length() - 1);
		}
		return messageIds.toString();
	}

	/**
	 * opposite is the session id. localTime is sent as the timeCursor and count as the page size.
	 */
	public static MessageResult fetchMessageFlowFromRemote(Context context, String opposite, long localTime,
																	 int count) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "sessionId", "timeCursor", "size", "access_token" };
		String[] values = { opposite, String.valueOf(localTime),
				String.valueOf(count), Utils.getUserId(context) };
		params = HttpUtils.addParams(params, keys, values);

		String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_MESSAGE_FLOW,
				params);
		JSONObject res;

		// An empty reply returns result 1 at once without touching the database or the offset.
		if(response != null && TextUtils.isEmpty(response)){
			return new MessageResult(1, false);
		}else{
            res = JsonUtils.toJSONObject(response);
            int code = JsonUtils.optInt(res,
                    "code", 0);
            // A first-page load (localTime 0) with code 1 deletes every message of the session
            // except the "fail" ones and resets the stored offset to 0, before the new page is
            // saved.
            if (localTime == 0 && code == 1) {
                HTRoomDataBase.getInstance().peachMessageDao().updateStatusBySession(opposite, Utils.getSessionToken(), "fail");
                PrefHelper.putInt2(opposite + Utils.getSessionToken() + "peach_message_offset_num", 0);
            }
        }

		// The raw reply is parsed again inside saveMessageFlow, which also handles paging counters
		// and storage.
		return saveMessageFlow(context, response, opposite,
				localTime);
	}

	/**
	 * Looks up the session for this login; a missing session makes reduceSessionUnread a no-op.
	 */
	public static void decreaseUnreadCount(Context context, String sessionId, int count) {
		PeachSessionEntity entity = HTRoomDataBase.getInstance().peachSessionDao().find(sessionId, Utils.getSessionToken());
		reduceSessionUnread(entity, count);
	}

	/**
	 * ResultParser.handleErrorResponse sees the raw reply before the map is built; the map carries
	 * code, apiErrorMessage and sessionId.
	 */
	public static HashMap<String, Object> fetchSessionStatus(Context context,
			String sessionId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "sessionId", "access_token" };
		String[] values = { sessionId, Utils.getUserId(context) };
		params = HttpUtils.addParams(params, keys, values);
		String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_SESSION_STATUS,
				params);
		ResultParser.handleErrorResponse(context, response);

		HashMap<String, Object> result = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(response)) {
			JSONObject session = null;
			try {
				session = new JSONObject(response);
				String[] strings = { "code", "apiErrorMessage", "sessionId" };
				Object[] objects = { 0, "", "", "" };
				JsonUtils.fillMap(session, result, strings, objects);
			} catch (JSONException e) {
				L.logException(e);
			}
		}
		return result;
	}

	/**
	 * Same pattern as fetchSessionStatus, with only code and apiErrorMessage kept.
	 */
	public static HashMap<String, Object> fetchPeachStatus(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] keys = { "access_token" };
		String[] values = { Utils.getUserId(context) };
		params = HttpUtils.addParams(params, keys, values);
		String response = HttpUtils.postFormLegacy(context, ApiUrls.PEACH_STATUS,
				params);
		ResultParser.handleErrorResponse(context, response);

		HashMap<String, Object> result = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(response)) {
			JSONObject session = null;
			try {
				session = new JSONObject(response);
				String[] strings = { "code", "apiErrorMessage" };
				Object[] objects = { 0, "" };
				JsonUtils.fillMap(session, result, strings, objects);
			} catch (JSONException e) {
				L.logException(e);
			}
		}
		return result;
	}

	/**
	 * A zero localId is replaced by the current time and written back into info. That lets
	 * sendAndStoreMessage and markMessageFailed find the row through the localId fallback. The uri
	 * is built from the same id and returned without waiting for the background insert.
	 */
	public static Uri insertOutgoingMessage(final MessageSender.MessageInfo info) {
		if (info.localId == 0) {
			info.localId = System.currentTimeMillis();
		}

		final String messageId = String.valueOf(info.localId);
		ThreadHelp.execute(new Runnable() {
			@Override
			public void run() {
				// The new row is marked as sent by this login with status "send", a createTime of
				// now and the current profile avatar.
				PeachMessageEntity message = PeachMessageEntity.create(messageId,
						info.conversationId, info.content,
						System.currentTimeMillis(), "",
						info.targetUserId, "", "", 0, true, "send", info.messageType,
						false, Utils.getSessionToken(), UserPageInfoUtils.getAvatar());

				// Voice rows store the recorded file path as voice path and an empty rich content.
				if (info.messageType == 15) {
					L.log(
                            "insertPeachMessageToDB", info.voiceMsgId + " " + info.voiceTime);
					message.setVoiceLength(info.voiceTime);
					message.setVoicePath(info.voiceMsgId);
					message.setRichContent("");
				}
				HTRoomDataBase.getInstance().peachMessageDao().insertOrReplace(message);
			}
		});
		return PeachMessageEntity.buildUri("insert",
                messageId);
	}

	/**
	 * Uses the same uri-then-localId lookup as sendAndStoreMessage. "fail" rows are left out of
	 * queryUnconfirmedMessages, so they never become a session's last message.
	 */
	public static void markMessageFailed(MessageSender.MessageInfo messageInfo,
                                         Uri insertedUri) {
		String rawUri = PeachMessageEntity
				.parseId(insertedUri);
		if (StringUtils.isEmpty(rawUri)) {
			rawUri = String.valueOf(messageInfo.localId);
		}

		PeachMessageEntity message = HTRoomDataBase.getInstance().peachMessageDao().findById(rawUri);
		if (message != null) {
			message.setStatus("fail");
			message.setFromMe(true);
			HTRoomDataBase.getInstance().peachMessageDao().insertOrReplace(message);
		}
	}

	/**
	 * The lock covers only handing the task to ThreadHelp; the state update itself runs later on
	 * the executor, outside it.
	 */
	public static synchronized void updateAudioInfoAsync(final Context context, final AudioManager.AudioInfo audio) {

		ThreadHelp.execute(new Runnable() {
			@Override
			public void run() {
				HTRoomDataBase.getInstance().peachMessageDao().updateAudioState(String.valueOf(audio.messageId), audio.state);
			}
		});

	}

	public static void updateSessionAsync(final String sessionId) {
		ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                updateSessionFromMessages(sessionId);
            }
        });
	}

	/**
	 * 用最后一条未失败的消息更新session
	 */
	 static void updateSessionFromMessages(String sessionId) {
		 // The session is rebuilt from the newest non-"fail" message and is created if missing. It
		 // is written only when that message is newer than the stored lastTime. Example: stored
		 // 500 and message 400 leaves it untouched. Type 15 is stored back as 1 after subtracting
		 // 14.
		 List<PeachMessageEntity> messageList = queryUnconfirmedMessages(sessionId);
		 
		 if (messageList != null && messageList.size() > 0) {
			 PeachSessionEntity session = HTRoomDataBase.getInstance().peachSessionDao().find(sessionId, Utils.getSessionToken());

             if (session == null) {
                 session = new PeachSessionEntity();
                 session.setSessionId(sessionId);
                 session.setMyId(Utils.getSessionToken());
             }

			 PeachMessageEntity message = messageList.get(messageList.size() - 1);
			 long lastTime  = message.getCreateTime();

			 if (session.getLastTime() < lastTime) {
				 session.setLastTime(lastTime);
				 session.setLastMessageContent(message.getRichContent());
				 session.setPrettyTime(message.getPrettyTime());
				 session.setState(message.getSessionState());
				 session.setLastMessageType(message.getType() - 14);
				 session.setFriendId(message.getFriendId());
				 session.setFriendName(message.getFriendName());
				 session.setFriendAvatar(message.getFriendAvatar());
				 HTRoomDataBase.getInstance().peachSessionDao().insertOrReplace(session);
			 }

		 }
    }

	/**
	 * A blank session id is logged as a warning and nothing is scheduled.
	 */
	public static void reportSessionReadAsync(final Context context, final String sessionId, final String friendId) {
		if (StringUtils.isBlank(sessionId)) {
            L.warn(new IllegalArgumentException("unavailable sessionId"));
			return;
		}
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                reportSessionRead(context, sessionId, friendId);
            }
        });
	}

	/**
	 * markMessagesReadRemote schedules its own task, so the network call runs on a second executor
	 * hop. When no unread ids exist, the empty list makes it mark the whole session read.
	 */
	static void reportSessionRead(final Context context, final String sessionId, String friendId) {
		String messageIds = joinMessageIds(sessionId, friendId);
		markMessagesReadRemote(context, sessionId, messageIds, friendId);
	}

}
