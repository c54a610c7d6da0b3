package com.netease.huatian.module.welcome;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONWeiboLogin;
import com.netease.huatian.module.sso.thridparty.SnsManager;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The account requests of the welcome and login screens. Each runs on the calling (background)
 * thread and answers with the server's reply as a map; an empty map when there was none.
 */
public class WelcomeDataApi {

    private static final String TAG = "WelcomeDataApi";

    private static final String REFRESH_TOKEN_URL = ApiUrls.BASE_URL + "/api/refresh_token";
    private static final String THIRD_PARTY_LOGIN_URL = ApiUrls.BASE_URL + "/api/third_party_login";
    private static final String SAVE_SNS_INFO_URL = ApiUrls.BASE_URL + "/api/save_sns_info";
    private static final String WEIBO_LOGIN_INFO_URL = ApiUrls.BASE_URL + "/api/weibo_login_info";
    private static final String GET_VERIFY_CODE_URL = ApiUrls.BASE_URL + "/api/get_verify_code";
    private static final String BIND_MOBILE_URL = ApiUrls.BASE_URL + "/api/bind_mobile";

    /**
     * Renews the logged-in user's tokens with the refresh token and saves them; true when the
     * server renewed them.
     */
    public static boolean refreshLoginState(Context context) {
        String refreshToken = Utils.getRefreshToken(context);
        if (TextUtils.isEmpty(Utils.getUserId(context)) || TextUtils.isEmpty(refreshToken)) {
            return false;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("refresh_token", refreshToken));
        HashMap<String, Object> map = toMap(HttpUtils.postFormLegacy(context, REFRESH_TOKEN_URL, params));
        if (Utils.getCodeFromMap(map) != 1) {
            return false;
        }
        Utils.saveAccountInfo(context, map);
        return true;
    }

    /**
     * Logs in with a third party's account id; the reply carries the account as SSOBean's fields.
     */
    public static HashMap<String, Object> thirdPartyLogin(Context context, String id, String loginType, String extra) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("type", loginType));
        if (!TextUtils.isEmpty(extra)) {
            params.add(new BasicNameValuePair("extra", extra));
        }
        params.add(new BasicNameValuePair("clientId", "YOUR_CLIENT_ID"));
        params.add(new BasicNameValuePair("clientSecret", "YOUR_CLIENT_SECRET"));
        return toMap(HttpUtils.postFormLegacy(context, THIRD_PARTY_LOGIN_URL, params));
    }

    /**
     * Binds the third-party account the user signed in with (2: QQ, otherwise Weibo) to the
     * logged-in user.
     */
    public static void saveSnsInfo(Context context, int loginType) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("type", String.valueOf(loginType)));
        if (loginType == 2) {
            params.add(new BasicNameValuePair("openId", SnsManager.getQqOpenId(context)));
        } else {
            params.add(new BasicNameValuePair("token", SnsManager.getWeiboToken(context)));
        }
        HttpUtils.postFormLegacy(context, SAVE_SNS_INFO_URL, params);
    }

    /**
     * The Weibo sign-in page to open, under "JSONWeiboLogin".
     */
    public static HashMap<String, Object> getWeiboLoginInfo(Context context) {
        String response = HttpUtils.postFormLegacy(context, WEIBO_LOGIN_INFO_URL, new ArrayList<NameValuePair>());
        HashMap<String, Object> map = ResultParser.parseResponseToMap(response);
        JSONWeiboLogin weiboLogin = GsonUtil.fromJson(response, JSONWeiboLogin.class);
        if (weiboLogin != null) {
            map.put("JSONWeiboLogin", weiboLogin);
        }
        return map;
    }

    /**
     * Sends a verification code to mobile, by voice call when useVoice.
     */
    public static HashMap<String, Object> getVerifyCode(Context context, String mobile, boolean useVoice) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("voice", String.valueOf(useVoice)));
        return ResultParser.parseResponseToMap(HttpUtils.postFormLegacy(context, GET_VERIFY_CODE_URL, params));
    }

    /**
     * Binds mobile to the logged-in user with the code sent to it.
     */
    public static HashMap<String, Object> bindMobile(Context context, String mobile, String code) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("code", code));
        return ResultParser.parseResponseToMap(HttpUtils.postFormLegacy(context, BIND_MOBILE_URL, params));
    }

    /**
     * Every top-level field of the reply, with "code" and "status" as ints the way
     * ResultParser reads them.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> toMap(String response) {
        HashMap<String, Object> map = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                map = GsonUtil.fromJson(response, HashMap.class);
            } catch (RuntimeException e) {
                L.warn(TAG, "bad reply: " + e);
            }
        }
        if (map == null) {
            map = new HashMap<>();
        }
        map.putAll(ResultParser.parseResponseToMap(response));
        return map;
    }
}
