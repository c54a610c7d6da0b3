/*
 * Wraps three account and trade endpoints as static calls that block until the response arrives.
 * Each call builds a form with the user's access token, posts it through HttpUtils.postFormLegacy
 * and passes the raw body to ResultParser.handleErrorResponse before turning it into a result.
 * getCoin and getTaskAndRechargeList map the whole body onto a bean with Gson. createPrepaidOrder
 * reads the JSON by hand into a flat map and also sends a statistics event.
 */
package com.netease.huatian.module.trade;

import android.content.Context;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONGetCoinByTask;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.SendShuYiStatistic;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountDataApi {

    /**
     * Posts the given value as "type" and returns the body parsed as JSONGetCoinByTask; the raw
     * body is also written to the debug log.
     */
    public static JSONGetCoinByTask getCoin(Context context, String coin) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        pairs.add(new BasicNameValuePair("type", coin));

        String testString = HttpUtils.postFormLegacy(context, ApiUrls.GET_COIN_BY_TASK, pairs);
        L.debug("test", "getCoin:" + testString);

        ResultParser.handleErrorResponse(context, testString);

        JSONGetCoinByTask Tasks = GsonUtil.fromJson(testString, JSONGetCoinByTask.class);
        return Tasks;
    }

    public static JSONTaskAndRechargeList getTaskAndRechargeList(Context context) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

        String testString = HttpUtils.postFormLegacy(context, ApiUrls.TASK_AND_RECHARGE_LIST, pairs);

        ResultParser.handleErrorResponse(context, testString);

        JSONTaskAndRechargeList list = GsonUtil.fromJson(testString, JSONTaskAndRechargeList.class);
        return list;
    }

    /**
     * Returns an empty map if the body does not parse as a JSON object. Otherwise the map holds
     * status, code, shouldJump and url, with defaults "-1", -1, -1 and "" when absent, plus every
     * key of params as a string.
     */
    public static HashMap<String, Object> createPrepaidOrder(Context context, String activityId, String dealId,
                                                             int type, String couponCode, boolean limitUsing) {
        HashMap<String, Object> result = new HashMap<>();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        pairs.add(new BasicNameValuePair("useHtb", String.valueOf(limitUsing)));
        pairs.add(new BasicNameValuePair("couponCode", couponCode));

        // The payment channel field is added only when the "zhifubao" preference is true and the
        // "wangyibao" preference is false; every other combination leaves it out.
        if(PrefHelper.getBoolean2("zhifubao", false) &&
                 !PrefHelper.getBoolean2("wangyibao", false)){
            pairs.add(new BasicNameValuePair("paymentChannel", "0072"));
        }

        String url;
        // Type 1 posts to the activity endpoint with activityId and an optional dealId; any other
        // type posts to the deal endpoint with dealId alone.
        if (type == 1) {
            pairs.add(new BasicNameValuePair("activityId", activityId));
            if (dealId != null) {
                pairs.add(new BasicNameValuePair("dealId", dealId));
            }
            url = ApiUrls.ACTIVITY_PREPAID;
        } else {
            pairs.add(new BasicNameValuePair("dealId", dealId));
            url = ApiUrls.DEAL_PREPAID;
        }

        String testString = HttpUtils.postFormLegacy(context, url, pairs);

        ResultParser.handleErrorResponse(context, testString);
        JSONObject testData = JsonUtils.toJSONObject(testString);
        if (testData != null) {
            result.put("status", JsonUtils.optUnescapedString(testData, "status", "-1"));
            result.put("code", JsonUtils.optInt(testData, "code", -1));
            result.put("shouldJump", JsonUtils.optInt(testData, "shouldJump", -1));
            result.put("url", JsonUtils.optUnescapedString(testData, "url", ""));

            JSONObject params = JsonUtils.getJSONObject(testData, "params");
            if (params != null) {
                // copy every key of "params" into the result map
                Iterator<String> keys = params.keys();

                while (keys.hasNext()) {
                    // Each top-level key of params is taken as is. For example, {"sn":"9","x":"1"}
                    // gives the keys sn and x.
                    String key = keys.next();
                    // These puts run after the four fixed entries, so a params key with the same
                    // name replaces one. For example, a params "code" of "7" turns the Integer -1
                    // into the String "7".
                    result.put(key, JsonUtils.optUnescapedString(params, key, ""));
                }
            }

            // The platformTradeId from params is reported as "sn" in a "Prepaid" statistics event,
            // once for each parsed response.
            String platformTradeId = JsonUtils.optUnescapedString(params, "platformTradeId", "");
            Map<String, String> map = new HashMap<>();
            map.put("sn", platformTradeId);
            SendShuYiStatistic.sendEventWithParams(context, "Prepaid", map);
        }

        return result;
    }
}
