// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the result callback. Its default
// bodies are those of URSAPICallback_CC (src/main/java).
package com.netease.loginapi.expose;

public interface URSAPICallback {

    default void onSuccess(URSAPI ursapi, int code, Object result, Object tag) {
        URSAPICallback_CC.$default$onSuccess(this, ursapi, code, result, tag);
    }

    @Deprecated
    default void onSuccess(URSAPI ursapi, Object result, Object tag) {
        URSAPICallback_CC.$default$onSuccess(this, ursapi, result, tag);
    }

    void onError(URSAPI ursapi, int errorType, int errorCode, String errorDesc, Object exArg, Object tag);

    default void onError(URSAPI ursapi, int errorType, int errorCode, int subCode, String errorDesc, Object exArg, Object tag) {
        URSAPICallback_CC.$default$onError(this, ursapi, errorType, errorCode, subCode, errorDesc, exArg, tag);
    }
}
