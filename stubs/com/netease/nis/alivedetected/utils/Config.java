// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected.utils): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected.utils;

import com.netease.nis.alivedetected.ActionType;

import java.util.ArrayList;
import java.util.List;

public final class Config {
    public static String[] hosts;
    public static int currentIndex;
    public static int invalidIndex = -1;
    public static String mode = "1";
    public static final List<ActionType> actionList = new ArrayList<>();

    private Config() {
    }
}
