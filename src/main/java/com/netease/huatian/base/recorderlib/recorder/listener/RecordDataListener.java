package com.netease.huatian.base.recorderlib.recorder.listener;

/**
 * Given each block of sound recorded (16-bit PCM) with the length of the recording so far in
 * milliseconds.
 */
public interface RecordDataListener {

    void onData(byte[] data, int duration);
}
