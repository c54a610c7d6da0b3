// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): what URSOauth.obtain
// gives before the product was set up; every sign-in answers an error.
package com.netease.oauth;

import android.app.Activity;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.oauth.expose.AuthConfig.AuthChannel;

public class UninitializedURSOauth extends URSOauth {
    public static final int ERROR_NOT_SET_UP = -76;

    public UninitializedURSOauth(String product) {
        super(product);
    }

    @Override
    public void authorize(Activity activity, AuthChannel channel, URSAPICallback apiCallback, String... scopes) {
        if (apiCallback != null) {
            apiCallback.onError(URSAPI.AUTH_WX, URSException.RUNTIME, ERROR_NOT_SET_UP, "URSOauth is not set up for " + product, null, null);
        }
    }
}
