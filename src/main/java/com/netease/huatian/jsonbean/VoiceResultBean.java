package com.netease.huatian.jsonbean;

/**
 * What the voice engine reports of a call action: result 0 when it worked, and the action's type.
 */
public class VoiceResultBean {

    private int result;
    private String type;

    public int getResult() {
        return result;
    }

    public String getType() {
        return type;
    }
}
