// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.crashreport): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.crashreport;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

public class StartReportCallback implements HttpUtil.ResponseCallBack {
    private final Object handler;

    public StartReportCallback(Object handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(String response) {
        Logger.d("start report sent");
    }

    @Override
    public void onError(int code, String message) {
        Logger.e("start report not sent: " + message);
    }
}
