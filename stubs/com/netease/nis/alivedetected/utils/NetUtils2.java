// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected.utils): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected.utils;

import com.netease.nis.alivedetected.ActionType;

public final class NetUtils2 {
    public static boolean errorPicUploadEnabled;

    private NetUtils2() {
    }

    /** A little-endian int address as dotted text. */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** Each digit of the sequence as its action. */
    public static ActionType[] parseActions(String sequence) {
        ActionType[] out = new ActionType[sequence.length()];
        for (int i = 0; i < sequence.length(); i++) out[i] = ActionType.ofId(sequence.charAt(i));
        return out;
    }
}
