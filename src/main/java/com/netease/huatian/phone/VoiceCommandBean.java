/*
 * A command object that Gson turns into JSON. type and the session id are written, the session id
 * under the key "session-id". context is transient, so it stays local to the object. The
 * constructors default sessionId to 0 and context to 1.
 */
package com.netease.huatian.phone;

import com.google.gson.annotations.SerializedName;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;

public class VoiceCommandBean {
    private static final String TAG = "VoiceCommandBean";

    @SerializedName("session-id")
    private int sessionId = 0;

    /**
     * Marked transient, so Gson leaves it out of transformToJsonCommand output. getContext and
     * setContext only read and write it locally.
     */
    private transient int context = 1;

    public final String type;

    public VoiceCommandBean(String voiceCommand) {
        this.type = voiceCommand;
    }

    public VoiceCommandBean(String voiceCommand, int sessionId) {
        this.type = voiceCommand;
        this.sessionId = sessionId;
    }

    public VoiceCommandBean(String voiceCommand, int sessionId, int context) {
        this.type = voiceCommand;
        this.sessionId = sessionId;
        this.context = context;
    }

    public int getContext() {
        return this.context;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public void setContext(int ctx) {
        this.context = ctx;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String transformToJsonCommand() {
        // Logs the produced string at verbose level before returning it.
        String commandStr = GsonUtil.toJsonOrEmpty(this);
        L.verbose(TAG, "method->transformToJsonCommand commandStr: " + commandStr);
        return commandStr;
    }
}
