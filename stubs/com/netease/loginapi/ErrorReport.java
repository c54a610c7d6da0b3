// Stand-in for the NetEase URS login SDK (com.netease.loginapi): an SDK error report, written to logcat.
package com.netease.loginapi;

import android.util.Log;

public class ErrorReport {
    public String message;
    private final Object subject;
    private Integer code;
    private Throwable throwable;

    private ErrorReport(Object subject) {
        this.subject = subject;
    }

    public static ErrorReport of(Object subject) {
        return new ErrorReport(subject);
    }

    public ErrorReport withCode(Integer code) {
        this.code = code;
        return this;
    }

    public ErrorReport code(int code) {
        return withCode(code);
    }

    public ErrorReport attachThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public void submit(Object tag) {
        Log.w("URS-ErrorReport", "[" + subject + "] code " + code + ": " + message + (tag == null ? "" : " " + tag), throwable);
    }
}
