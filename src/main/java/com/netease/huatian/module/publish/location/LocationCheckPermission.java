/*
 * Works out where location access is blocked and opens the matching system screen.
 * getLocationPermissionState reads an app-op mode for fine location, using an API chosen by SDK
 * level, and checks whether device location is on, giving 0, 1 or 2. openLocationSettings sends 0
 * to the ROM permission screen and 1 to the location source settings, and falls back to the latter
 * when no activity is found. hasLocationPermissions separately checks the coarse and fine runtime
 * permissions.
 */
package com.netease.huatian.module.publish.location;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.rom.PermissionManager;
import com.netease.huatian.rom.PermissionUtil;

import java.lang.reflect.Method;

/**定位权限检查
 *
 */

public class LocationCheckPermission {
    /**
     * 请求定位开关
     */
    public static void requestLocationEnable(Activity mActivity) {
        // Every state is passed on, including 2, for which openLocationSettings has no branch of
        // its own.
        int state = getLocationPermissionState(mActivity);
        openLocationSettings(mActivity, state);
    }

    /**
     * 获取定位开关状态
     * @return
     * 0:定位权限被关闭
     * 1:没有打开定位服务
     * 2:正常
     */
    public static int getLocationPermissionState(Context context){
        int state = 0;

        // On SDK 23 and up the op number is not used, so both calls query the same op string; the
        // numbers 2 and 1 only matter on SDK 19 to 22.
        int locStateGPS = getAppOpMode(context, 2, "android:fine_location");
        int locStateWifi = getAppOpMode(context, 1, "android:fine_location");

        // State stays 0 when either lookup returns 1; any other mode, including -1 from a failed
        // lookup, counts as allowed and leads on to the location-service check.
        if (1 != locStateGPS && locStateWifi != 1) {
            // 定位服务关闭时为1，否则为2
            state = ProfileDataApi.isLocationEnabled(context) ? 2 : 1;
        }

        return state;
    }

    /**
     * 应用定位权限
     */
    public static boolean hasLocationPermissions(){
        // Both coarse and fine must be granted; either one alone gives false.
        return PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static int getAppOpMode(Context context, int op, String permission){
        int mode = -1;
        if (Build.VERSION.SDK_INT >= 23) {
            mode = AppOpsManagerCompat.noteOp(context, permission, context.getApplicationInfo().uid, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 19){
            Object mAppOpMgr = context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> clazz = mAppOpMgr.getClass();
            Method method;
            try {
                method = clazz.getDeclaredMethod("checkOp", new Class[]
                        {int.class, int.class, String.class });
                // A null result fails the Integer unboxing with a NullPointerException, which the
                // catch below turns into -1 like any reflection error.
                mode = (Integer) SensitiveWrapper.invokeSensitive(method,mAppOpMgr, new Object[]{op, Binder.getCallingUid(), context.getPackageName()}, "com/netease/huatian/module/publish/location/LocationCheckPermission.class:checkOp:(Landroid/content/Context;ILjava/lang/String;)I");
            } catch (Exception e) {
                L.error(e);
                mode = -1;
            }

        } else {
            mode = PermissionChecker.checkPermission(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
        }

        return mode;
    }

    public static void openLocationSettings(Activity activity, int state){
        final Intent intent = new Intent();
        try {
            // State 0 goes to the ROM-specific permission page and returns without starting the
            // intent.
            if (state == 0) {
                PermissionManager pm = new PermissionManager();
                Activity act = activity;
                pm.openRomPermissionSettings(act);
                return;
            } else if (state == 1) {
                intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            }
            // For a state other than 0 or 1 the intent gets here with no action; the flag stays on
            // this same intent, so the fallback start below also uses a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.error(e);
            try {
                intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                activity.startActivity(intent);
            } catch (Exception e2) {
                L.error(e2);
            }
        }
    }
}
