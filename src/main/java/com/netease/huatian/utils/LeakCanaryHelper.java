/*
 * Keeps a leak-detection on/off flag in preferences under "is_leakcanary_open", which is on when
 * never written. It can attach fragment lifecycle callbacks to fragment activities. Registration
 * happens only when the static instance and its lifecycleCallbacks are both set.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;

public class LeakCanaryHelper {
    public static final boolean isEnabled() {
        return true == PrefHelper.getBoolean2("is_leakcanary_open", true);
    }

    private FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks;

    private static LeakCanaryHelper instance;

    public static void init(Application app) {

    }

    public static void registerFragmentCallbacks(Activity activity) {
        // The true argument makes the callbacks also fire for nested child fragments, not only for
        // the activity's top-level fragments.
        if (instance != null && activity instanceof FragmentActivity && instance.lifecycleCallbacks != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(instance.lifecycleCallbacks, true);
        }
    }

    public static final void setEnabled(boolean enabled) {
        // Writes the preference only when the value changes, and calls init only on a switch from
        // off to on.
        if (enabled != isEnabled()) {
            PrefHelper.putBoolean3("is_leakcanary_open", enabled);
            if (enabled) {
                LeakCanaryHelper.init(AppUtil.getApplication());
            }
        }
    }

}
