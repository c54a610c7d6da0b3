package com.netease.huatian.base.recorderlib.recorder.listener;

import com.netease.huatian.base.recorderlib.recorder.RecordHelper;

/**
 * Told of each state of the recorder, and of a recording that failed.
 */
public interface RecordStateListener {

    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
