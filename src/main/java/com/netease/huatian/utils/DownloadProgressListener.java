package com.netease.huatian.utils;

/**
 * Progress is the cumulative byte count written so far, starting at 0.
 */
public interface DownloadProgressListener {

    /**
     * 当前下载进度
     */
    public void onDownloadProgress(long progress);

    /**
     * The file is downloaded completed.
     */
    public void onDownloadFinish();

    /**
     * The file downloaded failed.
     * @param error error description
     */
    public void onDownloadFailed(String error);
}
