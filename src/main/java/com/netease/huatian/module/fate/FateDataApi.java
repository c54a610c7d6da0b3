/*
 * Provides two blocking form POSTs that both send the user's access token. fetchProfileOpenStatus
 * returns the parsed response map, and sendFollowRequest returns the parsed follow result.
 * sendFollowRequest is called from a background AsyncTask in LovingPresentImpl.
 */
package com.netease.huatian.module.fate;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FateDataApi {
    /**
     * Returns an empty map when the response is empty. Otherwise it returns the parsed map and
     * shows a failure toast when its code is not 1, still returning the map.
     */
    public static HashMap<String, Object> fetchProfileOpenStatus(Context context) {
        HashMap<String, Object> map = new HashMap();
        List<NameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String response = HttpUtils.postFormLegacy(context, ApiUrls.PROFILE_OPEN_STATUS, params);
        if (!TextUtils.isEmpty(response)) {
            map = ResultParser.parseResponseToMap(response);
            if (Utils.getCodeFromMap(map) != 1) {
                CustomToast.postLongToast(context, R.string.open_profile_failure);
            }
        }
        return map;
    }

    public static JSONBase sendFollowRequest(Context context,
                                             FollowRequestBean request) {
        String url = ApiUrls.FOLLOW_USER;
        // following is the current state, so the request toggles it: a followed user is unfollowed
        // and any other user is followed.
        if (request.following) {
            url = ApiUrls.UNFOLLOW_USER;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", request.userId));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String response = HttpUtils.postFormLegacy(context, url, params);
        ResultParser.handleErrorResponse(context, response);
        JSONBase base= GsonUtil.fromJson(response, JSONBase.class);
        // Never returns null, so callers can call isSuccess() directly; an unparseable response
        // becomes an empty JSONBase.
        return base!=null?base:new JSONBase();
    }
}
