// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.crashreport): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.crashreport;

public interface NativeListener {
    void onNativeCrash(String crashFile);
}
