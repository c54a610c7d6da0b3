/*
 * A fetched voice introduction: audio URL, owner id, time and amplitude values.
 */
package com.netease.huatian.module.voice.introduction.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class VoiceIntroductionGetData {

    public List<Integer> amplitude;

    public String voiceUrl;

    public long userId;

    public int time;
}
