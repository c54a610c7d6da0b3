// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos), under the short names the code
// calls: a small working client that uploads to the address in the system property
// "huatian.nos.server" (default http://127.0.0.1:8088/nos; see WanAccelerator for the requests).
// The SDK's upload-host refresher: there is only one upload host here, so the service logs and stops.
package com.netease.cloud.nos.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.netease.cloud.nos.android.utils.LogUtil;

public class RefreshService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.a(LogUtil.a(RefreshService.class), "upload-host refresher: nothing to do");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
