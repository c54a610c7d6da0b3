/*
 * The unchecked counterpart of the checked SDK exception, so callers need not declare it. Every
 * constructor passes its message, cause, suppression flag and stack-trace flag straight to
 * RuntimeException.
 */
package com.netease.android.extension.error;

import androidx.annotation.RequiresApi;

public class SDKRuntimeException extends RuntimeException {
    public SDKRuntimeException() {
    }

    public SDKRuntimeException(String message) {
        super(message);
    }

    public SDKRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SDKRuntimeException(Throwable cause) {
        super(cause);
    }

    @RequiresApi
    public SDKRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writeableStackTrace) {
        super(message, cause, enableSuppression, writeableStackTrace);
    }
}
