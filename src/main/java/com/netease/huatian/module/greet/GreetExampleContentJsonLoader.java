/*
 * Fetches greet example content for one greet type in the background. loadInBackground delegates
 * to loadExampleJson, which sends a GET request to the greet example endpoint and parses the body
 * into a JSONGreetExample with Gson. The result is null when the body is empty or is not valid
 * JSON.
 */
package com.netease.huatian.module.greet;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGreetExample;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.log.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GreetExampleContentJsonLoader extends BaseAsyncTaskLoader {
    /**
     * Greet type sent as the type query value. It is fixed at construction.
     */
    private int greetType;

    @Override
    public Object loadInBackground() {
        return loadExampleJson();
    }

    public GreetExampleContentJsonLoader(Context context, int greetType) {
        super(context);
        this.greetType = greetType;
    }

    public JSONBase loadExampleJson() {
        Context mContext = getContext();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", Utils
                .getUserId(mContext)));
        params.add(new BasicNameValuePair("type", String.valueOf(greetType)));

        StringBuilder urlBuilder = new StringBuilder(ApiUrls.GREET_EXAMPLE_URL);
        // Example: with greetType 2, the URL becomes GREET_EXAMPLE_URL followed by
        // ?access_token=...&type=2, with each value URL-encoded as UTF-8.
        urlBuilder.append("?").append(URLEncodedUtils.format(params, "utf-8"));
        String json = HttpUtils.httpGetLegacy(mContext, null,
                urlBuilder.toString());
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, JSONGreetExample.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged and then treated like an empty response, so callers see
                // either a parsed bean or null.
                L.logException(e);
            }
        }
        return null;
    }
}
