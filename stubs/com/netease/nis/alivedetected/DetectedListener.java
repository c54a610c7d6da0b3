// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

public interface DetectedListener {
    void onReady(boolean readyToDetect);

    void onActionCommands(ActionType[] actionSequence);

    void onStateTipChanged(ActionType actionType, String stateTip);

    void onPassed(boolean passed, String token);

    void onCheck();

    void onError(int code, String msg, String token);

    void onOverTime();
}
