package com.netease.vshow.android.sdk.update;

import android.app.Activity;
import android.content.Context;

import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 版本检查：向服务器取最新版本号，比当前的新时交给回调。同一进程只提示一次
 */
public class UpdateController {

	private static boolean notified = false;
	private Context context;
	private UpdateCallback callback;
	private boolean notifyOnce;

	public void attach(Context context) {
		this.context = context;
	}

	/** notifyOnce 为 true 时，一次运行里只提示一次 */
	public void setCallback(UpdateCallback callback, boolean notifyOnce) {
		this.callback = callback;
		this.notifyOnce = notifyOnce;
	}

	public void checkUpdate() {
		if (context == null || (notifyOnce && notified)) {
			return;
		}
		HttpClient.request(AppConfig.apiBaseUrl + "/spe-data/api/sdk/version.htm", null, new JsonResponseHandler() {
			@Override
			public void onSuccess(String url, int statusCode, Header[] headers, JSONObject response) {
				Context current = context;
				if (current == null || callback == null || response == null
						|| (current instanceof Activity && ((Activity) current).isFinishing())) {
					return;
				}
				if (response.optInt("versionCode") > KeyboardUtils.getVersionCode(current)
						&& !(notifyOnce && notified)) {
					notified = true;
					callback.onNewVersion(current, response.optString("versionName"),
							response.optString("downloadUrl"));
				}
			}

			@Override
			public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable,
					String errorResponse) {
			}
		});
	}

	public void release() {
		context = null;
		callback = null;
	}
}
