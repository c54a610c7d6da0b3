// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which signs in through the Weibo app or its web page: neither is reachable here.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
