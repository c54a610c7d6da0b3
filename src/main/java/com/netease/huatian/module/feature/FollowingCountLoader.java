/*
 * Fetches the current user's followee count off the main thread: loadInBackground delegates to
 * fetchFollowingCount, which posts the user id as access_token to the followee-count endpoint and
 * parses the JSON reply into a map.
 */
package com.netease.huatian.module.feature;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.BasicNameValuePair;

/**
 * 获取关注人数
 */
public class FollowingCountLoader extends BaseAsyncTaskLoader<HashMap<String, Object>> {
	private Context context;
	 
	@Override
	public HashMap<String, Object> loadInBackground() {
		return fetchFollowingCount();
	}

	public HashMap<String, Object> fetchFollowingCount() {
		// Callers get this map back even when the request or parsing fails, so they see an empty
		// map, never null.
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));
		String path = HttpUtils.postFormLegacy(getContext(), ApiUrls.FOLLOWEE_COUNT_URL, nvps);
		// A null or empty response skips parsing and leaves the map empty.
		if(!TextUtils.isEmpty(path)){
			try {
				org.json.JSONObject jSONObject = new org.json.JSONObject(path);
				// isNull is true for both a missing key and JSON null, giving ""; otherwise the
				// raw value is stored, so a reply count of 12 stays an Integer.
				resultMap.put("followeeCount", jSONObject.isNull("followeeCount") ? "" : jSONObject.get("followeeCount"));
			} catch (org.json.JSONException e) {
				// Malformed JSON is only logged, and the map is returned without the key.
				L.error(e);
			}
		}
		return resultMap;
	}

	/**
	 * The base loader receives the application's context here.
	 */
	protected FollowingCountLoader() {
		super(AppUtil.getApplication());
	}
}
