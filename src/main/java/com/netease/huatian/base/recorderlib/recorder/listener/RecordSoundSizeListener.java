package com.netease.huatian.base.recorderlib.recorder.listener;

/**
 * Told of the loudness of the sound just recorded: its peak sample, 0 to 32767.
 */
public interface RecordSoundSizeListener {

    void onSoundSize(int soundSize);
}
