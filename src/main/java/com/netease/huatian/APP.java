package com.netease.huatian;

import android.content.Context;
import android.content.ContextWrapper;

import com.netease.huatian.common.utils.app.AppUtil;

/**
 * The running application as the older screens reach it: its context, and whether it is in
 * front.
 */
public class APP extends ContextWrapper {

    private static APP instance;

    private APP(Context base) {
        super(base);
    }

    public static synchronized APP getInstance() {
        if (instance == null || instance.getBaseContext() != AppUtil.getApplication()) {
            instance = new APP(AppUtil.getApplication());
        }
        return instance;
    }

    public static Context getContext() {
        return AppUtil.getApplication();
    }

    public static Context getAppContext() {
        return AppUtil.getApplication();
    }

    public boolean isForeground() {
        return AppUtil.isAppForeground();
    }
}
