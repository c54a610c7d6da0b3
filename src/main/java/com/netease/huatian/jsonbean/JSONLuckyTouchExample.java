/*
 * Lucky-touch message holder with display flags, voice length and an award switch; its one method
 * tests type.
 */
package com.netease.huatian.jsonbean;

/**
 * Description:幸运抽奖的红包接口
 */
public class JSONLuckyTouchExample extends JSONBase {

    public long messageId;
    public String actionTitle;
    public String content;
    public int contentType;
    public String eggAward;

    public boolean showCloseSwitch;
    public boolean showGuideLayer;

    public boolean isCompleteGreet;
    public int voiceLength;

    public boolean canAward;

    public int type;

    public static final int WORDS_TYPE = 1;
    public static final int VOICE_TYPE = 2;

    public boolean isBonusGreet() {
        // True only when type equals 34; WORDS_TYPE and VOICE_TYPE are not consulted here.
        return type == 34;
    }
}
