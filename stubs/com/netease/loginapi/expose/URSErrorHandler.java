// Stand-in for the NetEase URS login SDK (com.netease.loginapi): an app hook for error codes.
package com.netease.loginapi.expose;

import android.content.Context;

public interface URSErrorHandler {
    boolean handle(Context context, URSAPI api, int errType, int errCode, String errMsg, Object tag);

    int getErrorType();
}
