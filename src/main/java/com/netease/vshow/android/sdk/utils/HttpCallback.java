/*
 * Result callback for HttpRequestUtil.post, always invoked on the main thread.
 */
package com.netease.vshow.android.sdk.utils;

/**
 * HttpRequestUtil 的结果回调，在主线程调用：成功时给出响应文本，失败时给出HTTP状态码（网络错误为0）
 */
public interface HttpCallback {

	void onSuccess(String response);

	void onFailure(int statusCode);
}
