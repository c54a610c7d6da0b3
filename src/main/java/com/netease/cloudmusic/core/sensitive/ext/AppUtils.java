/*
 * Finds the process-wide Application object and the current process name, caching both in static
 * fields so the lookups stop once they first succeed; isMainProcess compares the two.
 * getApplication tries ActivityThread.currentApplication and then
 * AppGlobals.getInitialApplication, each invoked through SensitiveWrapper with a tag string naming
 * the calling method. The process name comes from Application.getProcessName on API 28 and later,
 * and otherwise from ActivityThread.currentProcessName by reflection.
 */
package com.netease.cloudmusic.core.sensitive.ext;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;

import java.lang.reflect.Method;

public class AppUtils {
    /**
     * Public and settable through setApplication; once non-null, getApplication returns it without
     * any reflection.
     */
    public static Application application;

    /**
     * Empty means not yet resolved, so getCurrentProcessName retries the lookups on every call
     * until a non-empty name is stored.
     */
    private static String processName = "";

    public static final void setApplication(Application application) {
        AppUtils.application = application;
    }

    /**
     * Get the Application object by reflection.
     *
     * @return the Application object, or null if failed
     */
    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        if (application == null) {
            try {
                Class atClass = Class.forName("android.app.ActivityThread");
                Method currentApplicationMethod = atClass.getMethod("currentApplication");
                // Both reflective methods are static, so the target passed is null with no
                // arguments.
                application = (Application) SensitiveWrapper.invokeSensitive(currentApplicationMethod,
                        null,
                        new Object[0],
                        "com/netease/cloudmusic/core/sensitive/ext/AppUtils.class:getApplication:()Landroid/app/Application;");
                // The second source is tried only when the first returned null; an exception from
                // either is logged and leaves the field as it was.
                if (application == null) {
                    Class agClass = Class.forName("android.app.AppGlobals");
                    Method getInitialApplicationMethod = agClass.getMethod
                            ("getInitialApplication");
                    application = (Application) SensitiveWrapper.invokeSensitive(getInitialApplicationMethod, null, new Object[0],
                            "com/netease/cloudmusic/core/sensitive/ext/AppUtils.class:getApplication:()Landroid/app/Application;");
                }
            } catch (Exception e) {
                Log.e("AppUtils", "exception: " + e);
            }
        }
        // Can be null when both sources return null or throw.
        return application;
    }


    public static String getCurrentProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // The API 28 source comes first; on older releases it yields an empty string, which sends
        // control to the reflective fallback.
        processName = getProcessNameFromApplication();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        processName = getProcessNameFromActivityThread();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        return processName;
    }


    /**
     * 通过反射ActivityThread，获取进程名字
     */
    @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
    private static String getProcessNameFromActivityThread() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method getProcessName = activityThread.getDeclaredMethod("currentProcessName");
            // setAccessible lets the declared method be called even if it is not public; any
            // Throwable, such as a missing class or method, yields the empty string.
            getProcessName.setAccessible(true);
            return (String) SensitiveWrapper.invokeSensitive(getProcessName, null, new Object[0],
                    "com/netease/cloudmusic/core/sensitive/ext/AppUtils.class:getCurrentProcessNameByActivityThread:()Ljava/lang/String;");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * API 28 之后可以直接获取到进程名
     */
    private static String getProcessNameFromApplication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return "";
    }

    // 判断当前进程是否为主进程
    public static boolean isMainProcess() {
        // True only when the process name equals the package name, for example "com.example.app"
        // matches but "com.example.app:push" does not.
        return getApplication().getPackageName().equals(getCurrentProcessName());
    }
}
