// Stand-in for the old NetEase URS auth client (com.netease.urs.event): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.event;

public interface OnURSLogoutListener {
    void onError(int msgcode, String msg, Exception ex);

    void onSuccess();
}
