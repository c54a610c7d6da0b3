// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): what URSOauth offers.
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;

import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.expose.AuthConfig.AuthChannel;

public interface IAuth {
    void authorize(Activity activity, AuthChannel channel, URSAPICallback apiCallback, String... scopes);

    void logout();

    void logout(AuthChannel channel);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityResult(AuthChannel channel, int requestCode, int resultCode, Intent data);
}
