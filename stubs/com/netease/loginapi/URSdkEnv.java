// Stand-in for the NetEase URS login SDK (com.netease.loginapi): what a capability is set up with.
package com.netease.loginapi;

import android.content.Context;

public class URSdkEnv {
    private final Context context;

    public URSdkEnv(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
