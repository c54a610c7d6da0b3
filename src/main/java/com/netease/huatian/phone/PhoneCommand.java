/*
 * Holds the shared command beans the voice module sends to the engine, each built from a type
 * string, plus a builder for the one command that carries a value.
 */
package com.netease.huatian.phone;

/**
 * 类概述：语音中用到的基本命令
 */
public class PhoneCommand {

    public static final VoiceCommandBean createSession = new VoiceCommandBean("create-session");
    public static final VoiceCommandBean startCapture = new VoiceCommandBean("start-capture");
    public static final VoiceCommandBean stopCapture = new VoiceCommandBean("stop-capture");
    public static final VoiceCommandBean logoutSession = new VoiceCommandBean("logout-session");

    public static final VoiceCommandBean resetEngine = new VoiceCommandBean("reset-engine");

    public static final VoiceCommandBean stopEngine = new VoiceCommandBean("stop-engine");

    public static String playbackVolumeJson(int percent) {
        // %d formats the value, so 50 gives {"type": "set-playback-vol", "percent" :
        // 50,"session-id":0}.
        return String.format("{\"type\": \"set-playback-vol\", \"percent\" : %d,\"session-id\":0}", percent);
    }


}
