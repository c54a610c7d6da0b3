// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which signs in through the Weibo app or its web page: neither is reachable here.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    boolean isWBAppInstalled();

    /** Signs in through the Weibo web page. */
    void authorize(Activity activity, WbAuthListener listener);

    /** Signs in through the Weibo app. */
    void authorizeClient(Activity activity, WbAuthListener listener);

    /** Hands the Weibo app's answer (request code 32973) to the listener of authorizeClient. */
    void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data);
}
