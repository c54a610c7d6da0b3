// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

public enum ActionType {
    ACTION_STRAIGHT_AHEAD("0", "请正对手机屏幕"),
    ACTION_TURN_HEAD_TO_RIGHT("1", "慢慢右转头"),
    ACTION_TURN_HEAD_TO_LEFT("2", "慢慢左转头"),
    ACTION_OPEN_MOUTH("3", "请张张嘴"),
    ACTION_BLINK_EYES("4", "请眨眨眼"),
    ACTION_ERROR("-1", "检测出错"),
    ACTION_PASSED("5", "检测通过");

    private final String actionID;
    private final String actionTip;

    ActionType(String actionID, String actionTip) {
        this.actionID = actionID;
        this.actionTip = actionTip;
    }

    public String getActionID() { return actionID; }
    public String getActionTip() { return actionTip; }

    public static ActionType ofId(char id) {
        for (ActionType t : values()) if (t.actionID.length() == 1 && t.actionID.charAt(0) == id) return t;
        return ACTION_ERROR;
    }
}
