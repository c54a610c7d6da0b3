// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.crashreport): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.crashreport;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

/** A sent crash file is deleted; a failed one is kept for the next start. */
public class ReportCallback implements HttpUtil.ResponseCallBack {
    private final Object handler;
    private final String crashFile;

    public ReportCallback(Object handler, String crashFile) {
        this.handler = handler;
        this.crashFile = crashFile;
    }

    @Override
    public void onSuccess(String response) {
        com.netease.nis.basesdk.crash.CrashStore.getInstance().delete(crashFile);
    }

    @Override
    public void onError(int code, String message) {
        Logger.e("crash report not sent: " + message);
    }
}
