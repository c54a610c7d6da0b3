/*
 * Signals a failed SDK start. Because it extends the unchecked SDK exception, start can throw it
 * without a throws clause, with the module or listener exception as its cause.
 */
package com.netease.android.extension.error;

import androidx.annotation.RequiresApi;

public class SDKStartFailException extends SDKRuntimeException {
    public SDKStartFailException() {
    }

    public SDKStartFailException(String message) {
        super(message);
    }

    public SDKStartFailException(String message, Throwable cause) {
        super(message, cause);
    }

    public SDKStartFailException(Throwable cause) {
        super(cause);
    }

    @RequiresApi
    public SDKStartFailException(String message, Throwable cause, boolean enableSuppression, boolean writeableStackTrace) {
        super(message, cause, enableSuppression, writeableStackTrace);
    }
}
