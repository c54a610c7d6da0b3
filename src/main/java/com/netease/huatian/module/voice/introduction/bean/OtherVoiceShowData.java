/*
 * Fields shown for another user's voice introduction, kept intact for JSON mapping.
 */
package com.netease.huatian.module.voice.introduction.bean;

import android.support.annotation.Keep;

@Keep
public class OtherVoiceShowData {

    public String nickName;

    public String avatarUrl;

    public String voiceUrl;

    public long createTime;

    public long updateTime;

    public int id;
}
