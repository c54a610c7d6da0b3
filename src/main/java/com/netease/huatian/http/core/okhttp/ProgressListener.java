package com.netease.huatian.http.core.okhttp;

/**
 * Receives upload progress. CountingRequestBody calls it after each chunk it writes.
 */
public interface ProgressListener {
    /**
     * @param bytesWritten
     *            to indicate how many bytes that has been sent.
     * @param totalSize
     *            to indicate total size in bytes, be careful if total size is unknown, it will be -1.
     * @param done
     *            to indicate whether upload has completed.
     */
    void onProgress(long bytesWritten, long totalSize, boolean done);
}
