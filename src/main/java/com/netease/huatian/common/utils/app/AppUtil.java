/*
 * Static helpers that reach the application object and query package and process state from
 * anywhere. getApplication fills the shared static field lazily when setApplication has not been
 * called. It uses reflection on framework classes, first ActivityThread and then AppGlobals, and
 * most other helpers here depend on it. Process and package lookups go through ActivityManager and
 * PackageManager, and some calls are routed or reported through SensitiveWrapper with a call-site
 * label.
 */
package com.netease.huatian.common.utils.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;

import java.lang.reflect.Method;
import java.util.List;

public class AppUtil {
    /**
     * Shared by every helper here. It can be set directly, through setApplication, or lazily by
     * getApplication.
     */
    public static Application application;

    /**
     * An Application is returned as is and any other context is swapped for its application
     * context. A null context falls back to getApplication, which may itself return null.
     */
    public static Context toAppContext(Context context) {
        if (context instanceof Application) {
            return context;
        }
        return context != null ? context.getApplicationContext() : getApplication();
    }

    public static final void setApplication(Application application) {
        AppUtil.application = application;
    }

    /**
     * Returns the cached application. If none is cached yet, it tries
     * ActivityThread.currentApplication, then AppGlobals.getInitialApplication, and keeps the
     * first non-null result. Reflection failures are logged and leave the field null, so a later
     * call tries again.
     */
    public static Application getApplication() {
        if (application == null) {
            try {
                Class atClass = Class.forName("android.app.ActivityThread");
                Method currentApplication = atClass.getMethod("currentApplication");
                application = (Application) SensitiveWrapper.invokeSensitive(currentApplication, null, new Object[]{}, "com/netease/huatian/common/utils/app/AppUtil.class:getApplication:()Landroid/app/Application;");
                if (application != null) return application;

                Class agClass = Class.forName("android.app.AppGlobals");
                Method getInitialApplication = agClass.getMethod("getInitialApplication");
                application = (Application) SensitiveWrapper.invokeSensitive(getInitialApplication, null, new Object[]{}, "com/netease/huatian/common/utils/app/AppUtil.class:getApplication:()Landroid/app/Application;");
            } catch (Exception e) {
                Log.e("AppUtil", "exception: " + e);
            }
        }
        return application;
    }

    public static boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The access is reported through SensitiveWrapper before the running-process list is read.
        SensitiveWrapper.reportAccess("C504", "com/netease/huatian/common/utils/app/AppUtil.class:isAppForeground:()Z");
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String packageName = getApplication().getPackageName();
        // Only the first process whose name equals the package name is checked. Its importance
        // alone decides the answer, and any other process of the app is ignored.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Finds this process's name by matching its pid against the running processes. It returns an
     * empty string when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        SensitiveWrapper.reportAccess("C504", "com/netease/huatian/common/utils/app/AppUtil.class:getCurProcessName:(Landroid/content/Context;)Ljava/lang/String;");

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Reads a string meta-data value from the app's manifest entry. It returns an empty string for
     * a null context, an empty key, or a package that cannot be found. It can return null when the
     * bundle exists but lacks the key, because Bundle.getString returns null then.
     */
    public static String getMetaDataString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) return "";
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            L.logException(e);
            return "";
        }
        String msg = "";
        Bundle metaData = appInfo.metaData;
        if (metaData != null) {
            msg = metaData.getString(key);
        }
        return msg;
    }

    /**
     * Same lookup as getMetaDataString, but for a boolean. A missing key, missing meta-data or
     * failed lookup all give false.
     */
    public static boolean getMetaDataBoolean(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) return false;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            L.logException(e);
            return false;
        }
        boolean msg = false;
        Bundle metaData = appInfo.metaData;
        if (metaData != null) {
            msg = metaData.getBoolean(key);
        }
        return msg;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) return false;

        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also find packages that are uninstalled but
            // whose data was kept. A missing package throws NameNotFoundException and is reported
            // as false.
            return null != context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static final boolean isAppInstalled(String pkgName) {
        return isPackageInstalled(getApplication(), pkgName);
    }

    /**
     * True only when at least one activity matches the intent under MATCH_DEFAULT_ONLY. Null
     * arguments give false without asking PackageManager.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context != null && intent != null
                && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getApplicationInfo().packageName;
    }

    /**
     * The cast to T is unchecked, so asking for the wrong type fails with ClassCastException where
     * the caller assigns the result.
     */
    public static final <T> T getSystemService(String serviceName) {
        return (T) getApplication().getSystemService(serviceName);
    }
}
