/*
 * A URS SDK error handler. When the error code is 427, it asks the SDK to request its mobile app
 * initialisation. handle returns false in every case, and getErrorType returns the fixed type 7.
 */
package com.netease.huatian.module.sso.model;

import android.content.Context;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;

public class PhoneErrorHandler implements URSErrorHandler {
    @Override
    public boolean handle(Context context, URSAPI api, int errType, int errCode, String errMsg, Object tag) {
        if (errCode == 427) {
            URSdk.attach("", null).requestInitMobApp();
        }
        return false;
    }

    @Override
    public int getErrorType() {
        return 7;
    }
}
