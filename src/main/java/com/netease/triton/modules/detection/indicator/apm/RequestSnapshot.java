package com.netease.triton.modules.detection.indicator.apm;

/**
 * One of the app's recent HTTP requests as the APM indicator sees it.
 */
public class RequestSnapshot {
    private final String url;
    private final boolean complete;
    private final boolean success;
    private final long elapsedTime;

    /**
     * @param complete    the request ended (with an answer or an error)
     * @param success     it got a good answer
     * @param elapsedTime milliseconds it took
     */
    public RequestSnapshot(String url, boolean complete, boolean success, long elapsedTime) {
        this.url = url;
        this.complete = complete;
        this.success = success;
        this.elapsedTime = elapsedTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public String toString() {
        return "RequestSnapshot{" + url + ", complete=" + complete + ", success=" + success + ", " + elapsedTime + "ms}";
    }
}
