package com.netease.huatian.base.recorderlib.recorder.listener;

import java.io.File;

/**
 * Given the finished recording, a WAV file.
 */
public interface RecordResultListener {

    void onResult(File result, boolean finished);
}
