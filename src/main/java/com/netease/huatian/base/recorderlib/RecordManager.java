package com.netease.huatian.base.recorderlib;

import com.netease.huatian.base.recorderlib.recorder.RecordConfig;
import com.netease.huatian.base.recorderlib.recorder.RecordHelper;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordDataListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordResultListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordStateListener;

/**
 * The one sound recorder of the app (voice messages, voice introduction): start, pause, resume
 * and stop a recording and follow it through the listeners.
 */
public class RecordManager {

    private static volatile RecordManager instance;

    private final RecordHelper helper = new RecordHelper();

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gets ready for a new recording, forgetting the last one.
     */
    public void init() {
        helper.reset();
    }

    /**
     * The format the next recording is written in.
     */
    public void changeFormat(RecordConfig.RecordFormat format) {
        helper.setFormat(format);
    }

    public void start() {
        helper.start();
    }

    public void pause() {
        helper.pause();
    }

    public void resume() {
        helper.resume();
    }

    public void stop() {
        helper.stop();
    }

    /**
     * Lets go of the listeners and forgets the last recording; call stop() first.
     */
    public void release() {
        helper.setStateListener(null);
        helper.setDataListener(null);
        helper.setSoundSizeListener(null);
        helper.setResultListener(null);
        helper.reset();
    }

    public RecordHelper.RecordState getState() {
        return helper.getState();
    }

    /**
     * Milliseconds recorded.
     */
    public int getDuration() {
        return helper.getDuration();
    }

    public void setRecordStateListener(RecordStateListener listener) {
        helper.setStateListener(listener);
    }

    public void setRecordDataListener(RecordDataListener listener) {
        helper.setDataListener(listener);
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        helper.setSoundSizeListener(listener);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        helper.setResultListener(listener);
    }
}
