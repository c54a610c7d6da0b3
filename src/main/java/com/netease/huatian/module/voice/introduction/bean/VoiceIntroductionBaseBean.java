/*
 * Generic wrapper pairing bcode with a typed payload on top of JSONBase.
 */
package com.netease.huatian.module.voice.introduction.bean;

import android.support.annotation.Keep;

import com.netease.huatian.jsonbean.JSONBase;

/**
 * 语音接口返回的基本数据
 */
@Keep
public class VoiceIntroductionBaseBean<T> extends JSONBase {

    public int bcode;

    public T data;
}
