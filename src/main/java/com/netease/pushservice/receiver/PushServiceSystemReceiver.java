/*
 * Records push progress delivered by broadcast into the NetEasePushService preferences that the
 * reconnect receiver reads. The intent's topic names a PushAction and its message carries the
 * value: the newest broadcast or attachment timestamp is kept, a device's timestamp is stored, or
 * a device's stored timestamp and signature are removed. Any error, such as an unknown topic or a
 * non-numeric message, is caught and logged.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.pushservice.core.PushAction;
import com.netease.pushservice.util.PushLog;

public class PushServiceSystemReceiver extends BroadcastReceiver {
	final private static String TAG = PushLog.getTag(PushServiceSystemReceiver.class);
	@Override
	public void onReceive(Context mContext, Intent intent) {
		PushLog.debug(TAG, "onReceive()...");
		if (intent == null) {
			return;
		}
		try {
			SharedPreferences setting = mContext.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();

            String topic;
            String message;
            // A runtime failure while reading the extras ends handling after logging it.
            try {
                topic = intent.getStringExtra("topic");
                message = intent.getStringExtra("message");
            } catch (RuntimeException e) {
                PushLog.error(TAG, "getStringExtra error...", e);
                return;
            }
            if (topic == null) {
                return;
            }
            PushAction action = PushAction.valueOf(topic);
            switch (action) {
                // The timestamp is saved only when larger, so an older or repeated value never
                // moves it back; e.g. stored 100 and message 90 leaves 100.
                case broadcast:
                    //保存最新的广播消息时间戳
                    String currentMaxId = setting.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0");

                    if (Long.parseLong(message) > Long.parseLong(currentMaxId)) {
                        editor.putString("LAST_RECEIVED_MESSAGE_TIMESTAMP", message);
                        editor.commit();
                    }
                    break;
                case attachment:
                    //保存最新的附件消息时间戳
                    String currentMaxAttachmentId = setting.getString(
                            "LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0");
                    if (Long.parseLong(message) > Long.parseLong(currentMaxAttachmentId)) {
                        editor.putString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", message);
                        editor.commit();
                    }
                    break;
                // The message has the form deviceId/timestamp; the device id becomes the key
                // suffix that the reconnect receiver looks for.
                case specify:
                    //保存该设备的时间戳
                    editor.putString("com.netase.pomelo.timestamp_G7"+message.split("/")[0], message.split("/")[1]);
                    editor.commit();
                    break;
                // Here the message is a device id, and both of its keys are removed in one commit.
                case cancel_bindack:
                    //如果取消设备的话，则不再需要他的结果了
                    editor.remove("com.netase.pomelo.signature_G7"+message);
                    editor.remove("com.netase.pomelo.timestamp_G7"+message);
                    editor.commit();
                    break;
            }
		} catch(Throwable e){
			PushLog.error(TAG, "error occurs.", e);
		}
	}
}
