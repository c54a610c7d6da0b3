/*
 * onSuccess gets the parsed array; onFailure gets the error and the raw body text, which is null
 * when the call failed before a body was read.
 */
package com.netease.vshow.android.sdk.http;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 接收JSON数组结果的回调，在主线程调用
 */
public interface ApiResponseListener {

	void onSuccess(String url, int statusCode, Header[] headers, JSONArray response);

	void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse);
}
