/*
 * Starts the HMS agent and requests a push token through it. checkHms initialises and connects on
 * the UI thread of the given Activity. It reports the connect result to Huawei.getInst(), as
 * hmsSuccess on code 0 and as hmsFail for any other code. registerPush asks for a token, which is
 * not returned to the caller.
 */
package com.netease.inner.pushclient.huawei;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.netease.ntunisdk.base.PatchPlaceholder;
import com.netease.push.utils.PushLog;

public class PushClient {
	final static String TAG = "NGPush_Huawei" + PushClient.class.getSimpleName();

	private static HuaweiApiClient client;

	private void patchPlaceholder() {
		PushLog.i(TAG, PatchPlaceholder.class.getSimpleName());
	}

	public PushClient(){
		PushLog.i(TAG, "PushClient constructed");
	}
	
	//连接华为推送服务
	public static void checkHms(final Context ctx) {
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				// ctx must be an Activity, because both this call and runOnUiThread cast it; any
				// other Context throws ClassCastException.
				HMSAgent.init((Activity) ctx);//华为推送初始化
				HMSAgent.connect((Activity) ctx, new ConnectHandler() {

					@Override
					public void onConnect(int rst) {
						PushLog.i(TAG, "HMS connect end:" + rst);

						if (rst == 0) {
							Huawei.getInst().hmsSuccess();
						} else {
							//失败回调
							Huawei.getInst().hmsFail();
						}
					}
				});			}
		});
	}

	/**
	 * Returns at once; the request completes asynchronously.
	 */
	public static void registerPush(final Context ctx) {
		PushLog.i(TAG, "registerPush");
		PushLog.d(TAG, "ctx:" + ctx);
		//华为推送，获取token，在MessageReceiver OnToken()回调
		HMSAgent.Push.getToken(new GetTokenHandler() {
			// Only logs the request's return code.
			@Override
			public void onResult(int rtnCode) {
				PushLog.d(TAG, "get token: end" + rtnCode);
				PushLog.i("华为", "get token: end" + rtnCode);
			}
		});
	}

	private static void getTokenSync(Context ctx) {
		if (!client.isConnected()) {
			PushLog.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
			client.connect((Activity) ctx);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				PushLog.i(TAG, "同步接口获取push token");
				// 获取push token
				TokenResult tokenResult = HuaweiPush.HuaweiPushApi.getToken(client).await();
				if(tokenResult.getTokenRes().getRetCode() == 0) {

					PushLog.i(TAG, "获取push token 成功，等待广播");
				}
			}
		}.start();
	}
}
