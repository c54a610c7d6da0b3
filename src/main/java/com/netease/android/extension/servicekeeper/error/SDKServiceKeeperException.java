/*
 * Signals ServiceKeeper failures, such as an id type with no keeper or a duplicate registration.
 * Each constructor only forwards its arguments to the matching constructor of the base SDK
 * exception.
 */
package com.netease.android.extension.servicekeeper.error;

import androidx.annotation.RequiresApi;

import com.netease.android.extension.error.SDKException;

/**
 * ServiceKeeper SDK异常
 *
 */
public class SDKServiceKeeperException extends SDKException {

    /************************ Constructor ******************************/

    public SDKServiceKeeperException() {
        super();
    }

    public SDKServiceKeeperException(String detailMessage) {
        super(detailMessage);
    }

    public SDKServiceKeeperException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SDKServiceKeeperException(Throwable throwable) {
        super(throwable);
    }

    @RequiresApi
    public SDKServiceKeeperException(String detailMessage, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
        // Passes the suppression and writable-stack-trace flags to the base class unchanged.
        super(detailMessage, throwable, enableSuppression, writableStackTrace);
    }

}
