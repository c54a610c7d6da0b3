package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.utils.SharedPreferenceUtils;

/**
 * The one-time guide of the "home" or "profile" tab: once run, MainActivity does not offer it
 * again for that tab.
 */
public class HomeAndMineGuideCommand implements IMainActivityCommand {

    private final String tabName;

    public HomeAndMineGuideCommand(String tabName) {
        this.tabName = tabName;
    }

    @Override
    public void execute(@NonNull Activity activity, @NonNull Callback callback) {
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(activity);
        if ("home".equals(tabName)) {
            prefs.putBoolean(MainActivity.RECOMMEND_GUIDER_KEY, false);
        } else if ("profile".equals(tabName)) {
            prefs.putBoolean(MainActivity.PROFILE_GUIDER_KEY, false);
        }
        callback.onFinished(activity, false);
    }
}
