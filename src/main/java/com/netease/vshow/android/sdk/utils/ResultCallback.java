/*
 * Callback pair whose Object arguments the receiver must cast itself.
 */
package com.netease.vshow.android.sdk.utils;

/**
 * 语音识别的结果：成功时是识别出的文字（String），失败时是错误码（Integer）
 */
public interface ResultCallback {

	void onResult(Object result);

	void onError(Object errorCode);
}
