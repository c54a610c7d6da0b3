/*
 * Push-client callback that logs init failure. On success it starts the push service with sound on
 * and vibration off, then registers and subscribes the device id through NGPushManager. When that
 * id is non-empty and isOppoOrVivoSupported holds, it switches the service type, restarts the
 * service, and registers and subscribes the id read afterwards.
 */
package com.netease.huatian.module.conversation;

import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.utils.TagNameHelper;
import com.netease.push.utils.DeviceInfo;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushManager;

public class NGPushCallBack implements PushManager.PushManagerCallback {
    @Override
    public void onInitFailed(String error) {
        L.error(TagNameHelper.getTagName(NGPushCallBack.class), "onInitFailed:" + error);
    }

    @Override
    public void onInitSuccess() {
        L.info(TagNameHelper.getTagName(MainActivity.class), "onInitSuccess");
        // On Flyme devices the service type is set before startService runs.
        if(DeviceInfo.isFlyme(AppUtil.getApplication())) {
            com.netease.push.utils.PushSetting.setServiceType(AppUtil.getApplication(), "niepush");
        }
        PushManager.startService();
        PushManager.enableSound(true);
        PushManager.enableVibrate(false);
        String inmcId = PushManager.getDevId();
        NGPushManager.getInstance().addRegId(inmcId);
        L.debug(TagNameHelper.getTagName(NGPushCallBack.class), "method->initNGPush devid: " + inmcId);
        // Only ids not already subscribed are subscribed, so a repeated init callback does not
        // subscribe twice.
        if (!NGPushManager.getInstance().isSubscribed(inmcId)) {
            NGPushManager.getInstance().subscribe(inmcId);
        }

        if (!TextUtils.isEmpty(inmcId)) {
            if (NGPushManager.isOppoOrVivoSupported()) {
                PushSetting.setServiceType(AppUtil.getApplication(), "niepush");
                PushManager.startService();
                // The device id is read again after the restart so the id under the switched
                // service type is registered too.
                String ninePushDeviceId = PushManager.getDevId();
                NGPushManager.getInstance().addRegId(ninePushDeviceId);
                L.debug(TagNameHelper.getTagName(NGPushCallBack.class), "method->initNGPush ninePushDeviceId: " + ninePushDeviceId);
                if (!TextUtils.isEmpty(ninePushDeviceId)) {
                    if (!NGPushManager.getInstance().isSubscribed(ninePushDeviceId)) {
                        NGPushManager.getInstance().subscribe(ninePushDeviceId);
                    }
                }
            }
        }
    }
}
