/*
 * Sends simple event statistics as form posts to ApiUrls.EVENT_STATISTIC_URL, with the response
 * ignored. Every method sends event and tag. The other three add the session token as uid plus an
 * origin, and reportAmountEvent and reportTypeEvent each add one more field. Nothing here goes
 * through the ELK bean pipeline.
 */
package com.netease.huatian.elk;

import android.content.Context;

import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.module.profile.info.GlobalLoginInfo;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SimpleStatics {

	private static String getLoginType() {
		// Origin value for logged-in reports, read from the current login info's login type.
		return GlobalLoginInfo.getInstance().getLoginInfo().getLoginType().getType();
	}

	/**
	 * 直接向后台上报event,tag
	 * @param context
	 * @param event
	 * @param tag
	 */
	public static void reportEventTag(Context context, String event, String tag) {
		// Sends only event and tag, with no user or origin field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("event", event));
		params.add(new BasicNameValuePair("tag", tag));
		HttpUtils.postFormIgnoreResult(ApiUrls.EVENT_STATISTIC_URL, params);
	}

	public static void reportAmountEvent(Context context,String event, String tag, String amount){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("event", event));
		params.add(new BasicNameValuePair("tag", tag));
		params.add(new BasicNameValuePair("uid", Utils.getSessionToken(context)));
		// Origin is the login type, and amount is passed through as the caller's string.
		params.add(new BasicNameValuePair("origin", getLoginType()));
		params.add(new BasicNameValuePair("amount", amount));
		HttpUtils.postFormIgnoreResult(ApiUrls.EVENT_STATISTIC_URL, params);
	}

	public static void reportTypeEvent(Context context,String event, String tag, int type){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("event", event));
		params.add(new BasicNameValuePair("tag", tag));
		params.add(new BasicNameValuePair("uid", Utils.getSessionToken(context)));
		// Origin is the fixed string "android" here rather than the login type, and type is sent
		// as its decimal string, e.g. 3 becomes "3".
		params.add(new BasicNameValuePair("origin", "android"));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		HttpUtils.postFormIgnoreResult(ApiUrls.EVENT_STATISTIC_URL, params);
	}


	public static void reportUserEvent(Context context,String event, String tag){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("event", event));
		params.add(new BasicNameValuePair("tag", tag));
		params.add(new BasicNameValuePair("uid", Utils.getSessionToken(context)));
		// Same fields as reportAmountEvent, without amount.
		params.add(new BasicNameValuePair("origin", getLoginType()));
		HttpUtils.postFormIgnoreResult(ApiUrls.EVENT_STATISTIC_URL, params);
	}
}
