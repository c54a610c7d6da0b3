/*
 * Loads verification-center info in a background loader. It appends "?" and a URL-encoded
 * access_token parameter, whose value is the current account name, to ApiUrls.VERIFY_CENTER_URL,
 * performs a GET, and parses any non-empty response into JSONVerifyCenterInfo.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONVerifyCenterInfo;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VerifyCenterLoader extends BaseAsyncTaskLoader<JSONBase> {
    public VerifyCenterLoader(Context context) {
        super(context);
    }

    @Override
    public JSONBase loadData() {
        Context c = getContext();
        List pairs = new ArrayList<>();
        BasicNameValuePair pair = new BasicNameValuePair("access_token", Utils.getCurrentAccountName(c));
        pairs.add(pair);
        // The single pair is encoded as "access_token=" followed by the UTF-8-encoded account
        // name.
        String temp = HttpUtils.httpGetLegacy(c, null, new StringBuilder(ApiUrls.VERIFY_CENTER_URL).append("?").append(URLEncodedUtils.format(pairs, "utf-8")).toString());
        if (!TextUtils.isEmpty(temp))
            return GsonUtil.fromJson(temp, JSONVerifyCenterInfo.class);
        // An empty or null response yields null, so callers must handle a null result.
        return null;
    }

}
