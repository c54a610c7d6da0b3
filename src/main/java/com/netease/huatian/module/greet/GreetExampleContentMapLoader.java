/*
 * Fetches the same greet example data as a plain map instead of a bean. loadInBackground delegates
 * to loadExampleMap, which issues the GET request and copies the reply by hand into a HashMap. The
 * map holds an int under "code" and a List<String> under "list". The result is null when the body
 * is empty or malformed.
 */
package com.netease.huatian.module.greet;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.common.log.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreetExampleContentMapLoader extends BaseAsyncTaskLoader {
    private int greetType;

    @Override
    public Object loadInBackground() {
        return loadExampleMap();
    }

    public GreetExampleContentMapLoader(Context context, int greetType) {
        super(context);
        this.greetType = greetType;
    }

    public HashMap<String, Object> loadExampleMap() {
        Context mContext = getContext();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils
                .getUserId(mContext)));
        // The query string has the same shape as the bean loader's: access_token and then type,
        // joined after a ? and encoded as UTF-8.
        params.add(new BasicNameValuePair("type", "" + greetType));

        StringBuilder urlBuilder = new StringBuilder(ApiUrls.GREET_EXAMPLE_URL);
        urlBuilder.append("?").append(URLEncodedUtils.format(params, "utf-8"));
        String jsonString = HttpUtils.httpGetLegacy(mContext, null,
                urlBuilder.toString());
        if (!TextUtils.isEmpty(jsonString)) {
            HashMap<String, Object> map;
            try {
                map = new HashMap<String, Object>();
                JSONObject jsonObject = new JSONObject(jsonString);
                // The code is read with 0 as the fallback, so a reply without a code still gets a
                // "code" entry.
                map.put("code", JsonUtils.optInt(jsonObject, "code",
                        0));
                JSONArray array = JsonUtils.optJSONArray(jsonObject, "list");
                List<String> list = new ArrayList<String>();
                // An absent "list" key leaves the list empty, so a successful parse stores a list
                // under "list" rather than null.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                }
                map.put("list", list);
                return map;
            } catch (JSONException e) {
                L.logException(e);
            }
        }
        return null;
    }
}
