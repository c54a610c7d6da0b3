/*
 * Holds the voice URL returned for an upload.
 */
package com.netease.huatian.module.voice.introduction.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceIntroductionUploadData {

    public String voiceUrl;
}
