// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected.utils): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected.utils;

import android.content.Context;
import android.util.Log;

/** The SDK's event reports; its report service is not reachable, so reports are logged. */
public class ReportManager {
    public static class ReportInfo {
        public String appKey;
        public String ip;
        public String dns;
        public String model;
        public String osVersion;
        public String sdkVersion;
    }

    private static final ReportManager INSTANCE = new ReportManager();

    public final ReportInfo reportInfo = new ReportInfo();
    public Context context;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void report(String type, String token, String a, String b, String c) {
        Log.i("NIS-Report", "type " + type + " token " + token + " " + a + " " + b + " " + c + " app " + reportInfo.appKey);
    }
}
