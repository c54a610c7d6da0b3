/*
 * Static helpers for group features. Blocking form posts fetch a group's item, status, messages
 * and a member, and send reports. The fetch helpers return a parsed bean or null, while the status
 * and report helpers return a map that is empty when the request or parsing fails. enterGroup
 * relies on shared static state: canEnter blocks re-entry, a PaySettings timestamp throttles quick
 * switches between groups, and finishListener is notified when an already-loaded group is opened
 * directly.
 */
package com.netease.huatian.module.square.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGroupMessage;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.structbean.StructGroupInfo;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.util.pref.PaySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import org.json.JSONObject;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.HttpUtils;

public class GroupApi {
	/**
	 * enterGroup sets this to false before it opens or joins a group; task sets it back to true
	 * when run.
	 */
	public static boolean canEnter = true;
	private static Runnable task = new Runnable() {

		@Override
		public void run() {
			canEnter = true;
		}
	};
	/**
	 * A single shared listener, replaced on each setFinishListener call; only the direct-open path
	 * of enterGroup calls it.
	 */
	public static GroupFinishListener finishListener;

	//fetch group item info
	public static JSONBase fetchGroupItem(Context context, String groupId) {
		// A blank group id skips the request and returns null.
		if (!TextUtils.isEmpty(groupId)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("groupId", groupId));
			String token = Utils.getUserId(context);
			params.add(new BasicNameValuePair("access_token", token));

			String result = HttpUtils.postFormLegacy(context, ApiUrls.URL_GROUP_ITEM, params);
			if (!TextUtils.isEmpty(result)) {
				JSONGroupMessage.JSONGroupMsgItem msgItem = null;
				try {
					// The response is parsed as a single message item, not a whole message list.
					msgItem = (JSONGroupMessage.JSONGroupMsgItem)new Gson().fromJson(result, JSONGroupMessage.JSONGroupMsgItem.class);
					return msgItem;
				} catch (Exception e) {
					// A parse failure shows a toast resource instead of logging, then falls
					// through to return null.
					ToastUtils.show(context, 2131100818);
				}
			}
		}
		return null;
	}

	public static HashMap<String, Object> fetchGroupStatus(Context context, String groupId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String token = Utils.getUserId(context);
		params.add(new BasicNameValuePair("access_token", token));
		params.add(new BasicNameValuePair("groupId", groupId));
		// The map stays empty if the response is blank or parsing throws, so callers must default
		// a missing code.
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {

			String result = HttpUtils.postFormLegacy(context, ApiUrls.URL_GROUP_STATUS, params);

			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				// A JSON null code is stored as 0, and the error message defaults to an empty
				// string.
				map.put("code", object.isNull("code") ? 0 : object.getInt("code"));
				map.put("apiErrorMessage", JsonUtils.optUnescapedString(object, "apiErrorMessage", ""));
			}
		} catch (Exception e) {
			L.logException(e);
		}
		return map;
	}

	public static JSONBase fetchGroupMessage(Context context, String groupId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String token = Utils.getUserId(context);
		params.add(new BasicNameValuePair("access_token", token));
		params.add(new BasicNameValuePair("groupId", groupId));

		String result = HttpUtils.postFormLegacy(context, ApiUrls.URL_GROUP_MESSAGE, params);

		if (!TextUtils.isEmpty(result)) {

			try {
				JSONGroupMessage msg = new Gson().fromJson(result, JSONGroupMessage.class);
				// Only a response whose isSuccess holds is returned; failures and parse errors
				// give null.
				if(msg != null && msg.isSuccess()){
					return msg;
				}
			} catch (Exception e) {
				L.logException(e);
			}
		}
		return null;
	}
	
	public static JSONBase fetchGroupUser(Context context, String groupId, String userId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String token = Utils.getUserId(context);
		params.add(new BasicNameValuePair("access_token", token));
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("userId", userId));
		
		String result = HttpUtils.postFormLegacy(context, ApiUrls.URL_GROUP_USER, params);
		
		if (!TextUtils.isEmpty(result)) {
			
			try {
				// Returned without a success check, unlike fetchGroupMessage.
				JSONBase bean = new Gson().fromJson(result, JSONBase.class);
				return bean;
			} catch (Exception e) {
				L.logException(e);
			}
		}
		return null;
	}

	public static HashMap<String, Object> reportGroup(Context context, Bundle bundle) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String token = Utils.getUserId(context);
		params.add(new BasicNameValuePair("access_token", token));
		// The Bundle supplies reportType, objectId and objectIdType.
		params.add(new BasicNameValuePair("reportType", bundle
				.getString("reportType")));
		params.add(new BasicNameValuePair("objectId", bundle
				.getString("objectId")));
		params.add(new BasicNameValuePair("objectIdType", bundle
				.getString("objectIdType")));
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			String result = HttpUtils.postFormLegacy(context, ApiUrls.URL_REPORT, params);
			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				map.put("code", object.isNull("code") ? 0 : object.getInt("code"));
				map.put("apiErrorMessage", JsonUtils.optUnescapedString(object, "apiErrorMessage", ""));
			}
		} catch (Exception e) {
			L.logException(e);
		}
		return map;
	}
	
	/**
	 * 加入群方法
	 */
	public static void enterGroup(final String groupId, Context context) {
		// Once an earlier call has set canEnter to false, each later call stops here until task
		// resets the flag.
		if (!canEnter) {
			ToastUtils.show(context, "正在进入请耐心等待");
			return;
		}
		StructGroupInfo info = GroupInfoManager.getInstance().getGroupInfo();
		long now = System.currentTimeMillis();
		long time = PaySettings.getLong(context, "login_group_time", 0);
		// Within 3 seconds of the last entry, for example 2000 ms later, a request is blocked only
		// if the user is not the cached group's creator and asks for a different group. A later
		// call, or a request for the same group, goes on.
		if ((now - time) < 3 * 1000 && !Utils.getUserId(context).equals(info.mCreator.id) && !TextUtils.equals(info.mGroup.id, groupId)) {
			ToastUtils.show(context, 2131101425);
			return;
		}
		// The flag and timestamp are set before the broadcast and the open or join, so a second
		// tap during this work is blocked.
		canEnter = false;
		PaySettings.putLong(context, "login_group_time", now);
		context.sendBroadcast(new Intent("group_new_msg_finish_action"));
		String groupIdFromPreference = PaySettings.getString(context, GroupInfoManager.KEY_GROUP_ID, "");
		// GroupFragment is opened directly only when the stored group id matches, the cached info
		// has a creator id, and there is at least one member avatar; otherwise GroupJoinTask is
		// executed.
		if (!Utils.isBlank(groupIdFromPreference) && groupId.equals(groupIdFromPreference)
				&& !Utils.isBlank(info.mCreator.id)
				&& info.mAvatarList.groupUsers.size() != 0) {
			Intent intent = SingleFragmentHelper.createIntentByName(context,
					GroupFragment.class.getName(),
					"GroupFragment", null, null, MessageActivity.class);
			context.startActivity(intent);
			if (finishListener != null) {
				finishListener.onFinish();
			}

			L.debug(context, "tom group acess 1");
		} else {
			new GroupJoinTask(groupId, context).execute();
		}
	}

	/**
	 * Stores the listener statically until it is replaced; CreateGroupFragment sets it just before
	 * calling enterGroup.
	 */
	public static void setFinishListener(GroupFinishListener listener) {
		finishListener = listener;
	}
}
