// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): one third party's sign-in.
package com.netease.oauth.expose;

import android.app.Activity;
import android.content.Intent;

public interface Authorizer {
    void authorize(Activity activity, String... scopes);

    AuthConfig getAuthConfig();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logout();

    void release();
}
