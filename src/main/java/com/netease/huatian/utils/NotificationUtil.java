/*
 * Creates the app's two notification channels on Android 8.0 and later, where the channel API
 * exists. Channel "1", for messages, has high importance, a white light colour and vibration.
 * Channel "2", for other notifications, has low importance with lights and vibration off. Names
 * and descriptions come from string resources.
 */
package com.netease.huatian.utils;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.view.ResUtil;

public class NotificationUtil {

	public static void createNotificationChannels() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		Application context = AppUtil.getApplication();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		NotificationChannel messageNc = new NotificationChannel("1", ResUtil.getString(R.string.notification_channel_message_name),
				NotificationManager.IMPORTANCE_HIGH);
		messageNc.setDescription(ResUtil.getString(R.string.notification_channel_message_desc));
		messageNc.setLightColor(Color.WHITE);
		messageNc.enableVibration(true);

		NotificationChannel otherNc = new NotificationChannel("2", ResUtil.getString(R.string.notification_channel_other_name),
				NotificationManager.IMPORTANCE_LOW);
		otherNc.setDescription(ResUtil.getString(R.string.notification_channel_other_desc));
		otherNc.enableLights(false);
		otherNc.enableVibration(false);
		// Creating a channel with an existing id does not reset the user's settings, so this can
		// run on every start. Any exception is silently dropped.
		try {
			notificationManager.createNotificationChannel(messageNc);
			notificationManager.createNotificationChannel(otherNc);
		} catch (Exception e) {
		}
	}

}
