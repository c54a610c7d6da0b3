package com.netease.vshow.android.sdk.http;

import org.apache.http.Header;

/**
 * 接收文本结果的回调，在主线程调用
 */
public interface StringResponseHandler {

	void onSuccess2(String url, int statusCode, Header[] headers, String response);

	void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse);
}
