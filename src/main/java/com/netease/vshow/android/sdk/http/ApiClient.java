/*
 * Runs a JSON-array GET through HttpClient and forwards success and failure unchanged to the
 * ResponseCallback's onSearchSuccess and onSearchFailure, which therefore run on the main thread.
 */
package com.netease.vshow.android.sdk.http;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 搜索接口的请求入口
 */
public class ApiClient {

	public static void get(String url, RequestParams params, final ResponseCallback callback) {
		HttpClient.get(url, params, new ApiResponseListener() {
			@Override
			public void onSuccess(String url, int statusCode, Header[] headers, JSONArray response) {
				callback.onSearchSuccess(url, statusCode, headers, response);
			}

			@Override
			public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable,
					String errorResponse) {
				callback.onSearchFailure(url, statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
