/*
 * Wraps settings-related server calls as static methods. Each builds a form body whose
 * access_token is set from Utils.getUserId and posts it through HttpUtils.postFormLegacy. That
 * call returns the response text directly, so the calling thread waits for the request to finish.
 * registerPushDevice reports success as a boolean. The other methods parse the JSON with GsonUtil
 * and return null when the response text is empty.
 */
package com.netease.huatian.module.setting;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONHighCreditSetting;
import com.netease.huatian.jsonbean.JSONUpdateCreditSetting;
import com.netease.huatian.utils.HttpResultWrapper;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.pushclient.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDataApi {

    private static final String TAG = SettingDataApi.class.getName();

    /**
     * Sends the push client's device id as regid; returns true only when HttpResultWrapper judges
     * the response a success.
     */
    public static boolean registerPushDevice(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("access_token", Utils
                .getUserId(context)));
        params.add(new BasicNameValuePair("regid", PushManager.getDevId()));
        String result = HttpUtils.postFormLegacy(context, ApiUrls.REGISTER_PUSH_DEVICE, params);
        HttpResultWrapper wrapper = new HttpResultWrapper(result);
        if (wrapper.isSuccess()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the current credit message settings; the caller gets null when the response text is
     * empty.
     */
    public static JSONHighCreditSetting getHighCreditSetting(Context context) {
        Map<String, String> hCParam = new HashMap<String, String>();
        List<NameValuePair> params = new ArrayList<>(1);
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String result = HttpUtils.postFormLegacy(context, ApiUrls.HIGH_CREDIT_SETTING,params);
        if (!TextUtils.isEmpty(result)) {
            JSONHighCreditSetting jsonBase = GsonUtil.fromJson(result, JSONHighCreditSetting.class);
            return jsonBase;
        }
        return null;
    }

    public static JSONBase updateStatus(Context context,boolean status){
        List<NameValuePair> params = new ArrayList<>(1);
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // The flag is sent inverted: true posts status 0 and false posts status 1.
        params.add(new BasicNameValuePair("status",status?"0":"1"));
        String result = HttpUtils.postFormLegacy(context, ApiUrls.UPDATE_STATUS,params);
        if (!TextUtils.isEmpty(result)) {
            JSONBase jsonBase = GsonUtil.fromJson(result, JSONBase.class);
            return jsonBase;
        }
        return null;
    }

    public static JSONBase updateNotMeetRequireFilter(Context context,boolean check){
        Map<String, String> hCParam = new HashMap<String, String>();
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // true posts notMeetRequireFilter 1 and false posts 0.
        params.add(new BasicNameValuePair("notMeetRequireFilter", check? "1" : "0"));

        String result = HttpUtils.postFormLegacy(context, ApiUrls.UPDATE_NOT_MEET_REQUIRE_FILTER,params);
        if (!TextUtils.isEmpty(result)) {
            JSONBase jsonBase = GsonUtil.fromJson(result, JSONBase.class);
            return jsonBase;
        }
        return null;
    }

    /**
     * Both ints are sent as decimal strings, so 1 and 0 become "1" and "0". After parsing, the
     * bean's two fields are overwritten with the values that were sent, so callers see the
     * requested settings whatever the response carried. Any exception during parsing or the
     * setters is logged and the method returns null.
     */
    public static JSONBase updateHigherCreditSetting(Context context,int receiveHighAndMiddle,int onlyReceiveHigh){
        Map<String, String> hCParam = new HashMap<String, String>();
        List<NameValuePair> params = new ArrayList<>(3);
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("receiveHighAndMiddleCreditMsg", receiveHighAndMiddle+""));
        params.add(new BasicNameValuePair("onlyReceiveHighCreditMsg", onlyReceiveHigh+""));
        String result = HttpUtils.postFormLegacy(context, ApiUrls.UPDATE_HIGH_CREDIT_SETTING,params);
        if (!TextUtils.isEmpty(result)) {
            JSONUpdateCreditSetting jsonBase = null;
            try {
                jsonBase = GsonUtil.fromJson(result, JSONUpdateCreditSetting.class);
                if (jsonBase != null){
                    jsonBase.setOnlyReceiveHighCreditMsg(onlyReceiveHigh);
                    jsonBase.setReceiveHighAndMiddleCreditMsg(receiveHighAndMiddle);
                }
                return jsonBase;
            } catch (Exception e) {
                L.log(TAG, "method->updateHigherCreditSetting,error: " + e);
            }
        }
        return null;
    }

    public static JSONBase updateInvalidAvatarFilter(Context context,boolean check){
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // true posts invalidAvatarFilter 1 and false posts 0; an empty response gives null, as in
        // the other update calls.
        params.add(new BasicNameValuePair("invalidAvatarFilter", check? "1" : "0"));

        String result = HttpUtils.postFormLegacy(context, ApiUrls.UPDATE_INVALID_AVATAR_FILTER,params);
        if (!TextUtils.isEmpty(result)) {
            JSONBase jsonBase = GsonUtil.fromJson(result, JSONBase.class);
            return jsonBase;
        }
        return null;
    }
}
