/*
 * A checked exception whose constructors pass their arguments unchanged to the matching Exception
 * constructors, including the form that controls suppression and whether the stack trace is
 * writable.
 */
package com.netease.android.extension.error;

import androidx.annotation.RequiresApi;

public class SDKException extends Exception {
    public SDKException() {
    }

    public SDKException(String message) {
        super(message);
    }

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    public SDKException(Throwable cause) {
        super(cause);
    }

    @RequiresApi
    public SDKException(String message, Throwable cause, boolean enableSuppression, boolean writeableStackTrace) {
        super(message, cause, enableSuppression, writeableStackTrace);
    }
}
