// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which signs in through the Weibo app or its web page: neither is reachable here.
// No Weibo app is installed and the web page cannot be reached, so every sign-in fails with an error.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public final class WBAPIFactory {
    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public boolean isWBAppInstalled() {
                return false;
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                if (listener != null) {
                    listener.onError(new UiError(-1, authInfo == null ? "app not registered" : "weibo web page unreachable", null));
                }
            }

            @Override
            public void authorizeClient(Activity activity, WbAuthListener listener) {
                if (listener != null) {
                    listener.onError(new UiError(-2, "weibo app not installed", null));
                }
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
                // no Weibo app ever answers here
            }
        };
    }
}
