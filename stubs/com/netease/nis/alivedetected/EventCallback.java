// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

import com.netease.nis.alivedetected.entity.GetConfigResponse;

public interface EventCallback {
    void onReady(boolean isReady);

    void onPassed(boolean isSuccessPassed);

    void onStateTipChanged(ActionType actionType, String stateTip);

    void onError(int errorCode, String errorDescription);

    void onGetConfigSuccess(String issueToken, String step, boolean flag, boolean status, String hdActions, GetConfigResponse.NosConfig nosConfig);

    void onNativeDetectedPassed();
}
