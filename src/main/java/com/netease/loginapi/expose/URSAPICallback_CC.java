/*
 * Supplies static default bodies for URSAPICallback's error and success callbacks; each takes the
 * callback as its first argument and has an empty body.
 */
package com.netease.loginapi.expose;

public final class URSAPICallback_CC {
    public static void $default$onError(URSAPICallback callback, URSAPI ursapi, int event, int errorType, int errorCode, String errorDesc, Object exArg, Object obj) {
    }

    public static void $default$onSuccess(URSAPICallback callback, URSAPI ursapi, int event, Object result, Object obj) {
    }

    /**
     * Older success variant without the event argument, also empty.
     */
    @Deprecated
    public static void $default$onSuccess(URSAPICallback callback, URSAPI ursapi, Object result, Object obj) {
    }
}
