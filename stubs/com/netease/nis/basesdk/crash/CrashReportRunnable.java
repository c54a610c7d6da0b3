// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.basesdk.crash): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.basesdk.crash;

import com.netease.nis.basesdk.HttpUtil;

import java.util.Map;

/** Would post the report to the crash service; it is outside this machine, so the callback hears an error. */
public class CrashReportRunnable implements Runnable {
    private final Map info;
    private final String url;
    private final HttpUtil.ResponseCallBack callback;

    public CrashReportRunnable(Map info, String url, HttpUtil.ResponseCallBack callback) {
        this.info = info;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpUtil.doPostRequestByForm(url, null, null, callback);
    }
}
