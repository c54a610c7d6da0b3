// Stand-in for the old NetEase URS auth client (com.netease.urs.util): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.util;

import android.content.Context;

public final class ContextManager {
    private static final ContextManager INSTANCE = new ContextManager();
    private Context context;

    public static ContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
