/*
 * Background loader that posts a follow request for the userId and groupId taken from its Bundle
 * and parses the reply into a JSONBase. A null response or a failed parse yields null, and the
 * parse exception is logged.
 */
package com.netease.huatian.module.square.group;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.log.L;

import java.util.ArrayList;
import java.util.List;

import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.HttpUtils;

public class GroupApi$GroupFollowLoader extends BaseAsyncTaskLoader<JSONBase> {

	private Context context;
	private String userId;
	private String groupId;

	public GroupApi$GroupFollowLoader(Context context, Bundle bundle) {
		super(context);
		this.context = context;
		// Both values are read once here; a missing key leaves the field null.
		this.userId = bundle.getString("userId");
		this.groupId = bundle.getString("groupId");
	}

	@Override
	public JSONBase loadData() {
		return loadFollow();
	}

	public JSONBase loadFollow() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("groupId", groupId));
		// access_token is filled from Utils.getUserId, the same source that every GroupApi request
		// uses.
		params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

		String result = HttpUtils.postFormLegacy(context, ApiUrls.URL_GROUP_FOLLOW, params);

		if (result != null) {
			try {
				return new Gson().fromJson(result, JSONBase.class);
			} catch (Exception e) {
				L.logException(e);
			}
		}
		return null;
	}
}
