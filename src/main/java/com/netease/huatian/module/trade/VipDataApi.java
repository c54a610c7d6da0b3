/*
 * Wraps form POSTs for VIP purchase data, whose responses come back as strings, and returns each
 * result as a HashMap. Every call sends access_token from Utils.getUserId. Every call except
 * postStatistic passes the raw response to ResultParser.handleErrorResponse before extracting
 * fields. The balance, deal and statistic calls copy named JSON fields into the map with per-key
 * defaults. The privilege and price calls store one Gson-parsed object under a single key.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSNOPrivileges;
import com.netease.huatian.jsonbean.JSNOVipPrice;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * VIP购买相关api
 */
public class VipDataApi {
	/**
	 * 获取服务对应的余额信息
	 */
	public static HashMap<String, Object> fetchServiceBalance(String serviceId, Context context) {
		// An empty response returns an empty map, and JSON that fails to parse is logged and
		// returns the map as it stood.
		HashMap<String, Object> data = new HashMap<>();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
		params.add(new BasicNameValuePair("serviceId", serviceId));
		String result = HttpUtils.postFormLegacy(context, ApiUrls.SERVICE_BALANCE_URL, params);
		ResultParser.handleErrorResponse(context, result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject dicResult = new JSONObject(result);
				// Keys and defaults line up by position, and serviceId defaults to the id that was
				// requested rather than to a constant.
				JsonUtils.fillMap(dicResult,
						data,
						new String[]{"code", "apiErrorMessage", "dealId", "totalBalance", "rmb", "serviceId"},
						new Object[]{0, "", "", 0, 0, serviceId});
			} catch (Exception e) {
				L.error(e);
			}

		}

		return data;
	}

	/**
	 * 获取用户的vip权限
	 */
	public static HashMap<String, Object> fetchPrivileges(Context context, int type) {
		HashMap<String, Object> data = new HashMap<>();

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		String json = HttpUtils.postFormLegacy(context, ApiUrls.VIP_PRIVILEGES_URL, params);
		ResultParser.handleErrorResponse(context, json);
		// There is no empty check here: whatever GsonUtil.fromJson returns for the response is
		// stored under privileges.
		data.put("privileges", GsonUtil.fromJson(json, JSNOPrivileges.class));

		return data;
	}

    /**
     * 获取VIP价格
     **/
	public static HashMap<String, Object> fetchVipPrices(Context context, int type, String from) {
		HashMap<String, Object> result = new HashMap<>();

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		// A null from is sent as "0".
		params.add(new BasicNameValuePair("from", from != null ? from : "0"));

		String json = HttpUtils.postFormLegacy(context, ApiUrls.VIP_PRICE_URL, params);
		ResultParser.handleErrorResponse(context, json);
		// vipInfos holds the parsed JSNOVipPrice and is read back by that key.
		result.put("vipInfos", GsonUtil.fromJson(json, JSNOVipPrice.class));

		return result;
	}

	/**
	 * 获取订单信息
	 */
	public static HashMap<String, Object> fetchDealInfo(String keyFrom, String method, Context context) {
		HashMap<String, Object> data = new HashMap<>();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("keyfrom", keyFrom));
		String result = HttpUtils.postFormLegacy(context, ApiUrls.DEAL_INFO_URL, params);
		ResultParser.handleErrorResponse(context, result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject dicResult = new JSONObject(result);
				// These are the same fields as in fetchServiceBalance, minus serviceId.
				JsonUtils.fillMap(dicResult,
						data,
						new String[]{"code", "apiErrorMessage", "dealId", "totalBalance", "rmb"},
						new Object[]{0, "", "", 0, 0});
			} catch (Exception e) {
				L.error(e);
			}
		}

		return data;
	}

	/**
	 * 上报vip购买页面的状态统计，category为事件，action为标签
	 */
	public static HashMap<String, Object> postStatistic(String category, String action, Context context) {
		HashMap<String, Object> data = new HashMap<>();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
		params.add(new BasicNameValuePair("uid", Utils.getSessionToken(context)));
		params.add(new BasicNameValuePair("event", category));
		params.add(new BasicNameValuePair("tag", action));
		// Unlike the other calls, this response skips handleErrorResponse, and only code and
		// apiErrorMessage are read from it.
		String result = HttpUtils.postFormLegacy(context, ApiUrls.EVENT_STATISTIC_URL, params);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject dicResult = new JSONObject(result);
				JsonUtils.fillMap(dicResult,
						data,
						new String[]{"code", "apiErrorMessage"},
						new Object[]{0, ""});
			} catch (Exception e) {
				L.error(e);
			}
		}

		return data;
	}
}
