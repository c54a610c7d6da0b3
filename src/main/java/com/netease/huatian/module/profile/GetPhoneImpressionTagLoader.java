/*
 * Loads the impression tags for one user with a GET request and returns the parsed
 * JSONGetPhoneImpressionTag, or null when the response is empty.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGetPhoneImpressionTag;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetPhoneImpressionTagLoader extends BaseAsyncTaskLoader<JSONBase> {
    private String userId;

    public GetPhoneImpressionTagLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public JSONBase loadData() {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        // The token parameter holds the current account name, and userId is the user whose tags
        // are fetched.
        pairs.add(new BasicNameValuePair("access_token", Utils.getCurrentAccountName(getLoaderContext())));
        pairs.add(new BasicNameValuePair("userId", userId));
        // The pairs are URL-encoded as UTF-8 and appended to the endpoint after "?".
        String param = URLEncodedUtils.format(pairs, "utf-8");
        StringBuilder builder = new StringBuilder(ApiUrls.PHONE_IMPRESSION_TAG_URL).append("?").append(param);
        String requestUrl = builder.toString();
        String response = HttpUtils.httpGetLegacy(getLoaderContext(), null, requestUrl);
        // An empty response gives null; otherwise GsonUtil's parse result is returned as it is.
        if (!TextUtils.isEmpty(response)) {
            return GsonUtil.fromJson(response,
                    JSONGetPhoneImpressionTag.class);
        } else {
            return null;
        }
    }
}
