package com.netease.vshow.android.sdk.http;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 接收JSON对象结果的回调，在主线程调用
 */
public interface JsonResponseHandler {

	void onSuccess(String url, int statusCode, Header[] headers, JSONObject response);

	void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse);
}
