package com.netease.huatian.video.interfaces;

/**
 * startMs and endMs are milliseconds. VideoTrimmerFragment rounds both down to whole seconds.
 */
public interface VideoTrimListener {

    /**
     * @param in        video file path
     * @param startMs   start trim time
     * @param endMs     end trim time
     */
    void onFinishTrim(String in, long startMs, long endMs);

    /**
     * On trimming is started.
     */
    void onStartTrim();

    /**
     * Notify user got an error in the trimming process.
     */
    void onTrimError(Exception e);
}
