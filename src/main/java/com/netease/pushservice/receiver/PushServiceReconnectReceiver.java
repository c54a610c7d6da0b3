/*
 * Handles a broadcast by gathering stored push state and asking the push service to reconnect. It
 * reads the app's NETEASE_DOMAIN meta-data value, the last broadcast and attachment timestamps,
 * and each stored device timestamp with its signature from the NetEasePushService preferences.
 * These go to the service through PushHelper.sendAction and again as extras on an intent used to
 * start the service. Any failure is logged and not rethrown.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.pushservice.core.PushAction;
import com.netease.pushservice.util.DeviceInfo;
import com.netease.pushservice.util.PushHelper;
import com.netease.pushservice.util.PushLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 提供重连的广播接受者
 */
public class PushServiceReconnectReceiver extends BroadcastReceiver {

	private static final String TAG = PushLog.getTag(PushServiceReconnectReceiver.class);

	@Override
	public void onReceive(Context mContext, Intent intent) {
		PushLog.debug(TAG, "onReceive()...");
		try {
			SharedPreferences setting = mContext.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
			String pushServiceVersion = "" + PushHelper.getServiceVersion(mContext);
			String apiKey = "";

			// A missing package or meta-data bundle lands in the catch and leaves apiKey empty, so
			// the values built below start with a bare colon.
			try {
				ApplicationInfo info = mContext
						.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);
				Set<String> keys = info.metaData.keySet();
				for (String key : keys) {
					if (key.equals("NETEASE_DOMAIN")) {
						apiKey = (String) info.metaData.get(key);
					}
				}
			} catch (Exception e) {
				PushLog.error(TAG, "failed to find package name --> namenotfound exception", e);
			}
			Intent startUpIntent = new Intent();
			String users = "";
			Map<String, ?> map = setting.getAll();
			Set<String> set = map.keySet();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String key = i.next();
				// Each device timestamp key adds one entry deviceId:timestamp:signature, with an
				// empty signature when none is stored, joined by semicolons. Example: devices A
				// and B give A:t1:s1;B:t2:s2 once the trailing semicolon is cut below.
				if (key.startsWith("com.netase.pomelo.timestamp_G7")) {
					String deviceId = key.replaceFirst("com.netase.pomelo.timestamp_G7", "");
					users += deviceId + ":" + (String) map.get(key) + ":"
							+ setting.getString("com.netase.pomelo.signature_G7" + deviceId, "") + ";";
				}
			}

			if (!users.equals("")) {
				users = users.substring(0, users.length() - 1);
			}

			String mobile = DeviceInfo.getMobileInfo(mContext);
			String ip = DeviceInfo.getIpAddress(mContext);

			PushHelper.sendAction(PushAction.reconnect2, null, null, PushHelper.getClientId(mContext),
					apiKey + ":" + setting.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0"),
					apiKey + ":" + setting.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0"),
					users, mobile, ip);

			startUpIntent.putExtra("pomelo_reconnect_broadcast",
					apiKey + ":" + setting.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0"));
			startUpIntent.putExtra("pomelo_reconnect_attachment",
					apiKey + ":" + setting.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0"));
			startUpIntent.putExtra("pomelo_reconnect_users", users);
			startUpIntent.putExtra("pomelo_reconnect_mobile", mobile);
			startUpIntent.putExtra("pomelo_reconnect_ip", ip);
			startUpIntent.putExtra("pomelo_reconnect_domain", apiKey);
			startUpIntent.setAction("netease.pomelo.push.dl.new.messageservice_V" + pushServiceVersion); //action加入版本号
			// Without a known service package the intent is aimed at this app's own package.
			if(PushHelper.getServicePackage(mContext) != null)
			{
				startUpIntent.setPackage(PushHelper.getServicePackage(mContext));
			}
			else
			{
				startUpIntent.setPackage(mContext.getPackageName());
			}
			// A failure to start the service is only logged, so the receiver still returns
			// normally.
			try {
				mContext.startService(startUpIntent);
			} catch (Exception e) {
				PushLog.error(TAG, "failed to start push service for reconnect.", e);

			}
		} catch (Throwable e) {
			PushLog.error(TAG, "error occurs.", e);
		}
	}

}
