package com.netease.vshow.android.sdk.http;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 搜索结果的回调，在主线程调用
 */
public interface ResponseCallback {

	void onSearchSuccess(String url, int statusCode, Header[] headers, JSONArray response);

	void onSearchFailure(String url, int statusCode, Header[] headers, Throwable throwable, String responseString);
}
