/*
 * Gathers device and display facts. Device identifiers are read through SensitiveWrapper, and the
 * device id is cached after its first non-null read. getEncryptedDeviceInfo joins the device id,
 * Android id, MAC address and model into one comma-separated string. It then encrypts that string
 * with RsaUtil.encrypt and an embedded public key and returns it as Base64. Screen height relies
 * on NavigationBarUtil to remove the navigation bar from the real display height.
 */
package com.netease.huatian.common.utils.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.RsaUtil;

public class SystemUtils {
    /**
     * Filled by getDeviceId on its first successful read. It stays null if the wrapper returned
     * null, so such calls keep retrying.
     */
    private static String cachedDeviceId;

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 需要在AndroidManifest.xml中，添加android.permission.READ_PHONE_STATE权限
     */
    public static String getDeviceId(Context context) {
        if (cachedDeviceId != null)
            return cachedDeviceId;

        String deviceId;
        if (context == null)
            return "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
                return "";
            }

            // The cache is filled before logging, so every later call returns this value without
            // touching TelephonyManager.
            cachedDeviceId = SensitiveWrapper.getDeviceId(tm, "com/netease/huatian/common/utils/app/SystemUtils.class:getDeviceId:(Landroid/content/Context;)Ljava/lang/String;");
            deviceId = cachedDeviceId;
            L.logInfo(SystemUtils.class, "deviceId " + deviceId);
        } catch (Exception e) {
            L.logError("SystemUtils", "exception: " + e);
            return "";
        }

        return cachedDeviceId;
    }

    public static String getAndroidId(Context context) {
        return SensitiveWrapper.getAndroidId(context.getContentResolver(), Settings.Secure.ANDROID_ID, "com/netease/huatian/common/utils/app/SystemUtils.class:getAndroidId:(Landroid/content/Context;)Ljava/lang/String;");
    }

    /**
     * Each null or empty part becomes an empty string, so the joined text always has three commas.
     * Example: with no MAC it looks like "id,androidId,,model".
     */
    public static String getEncryptedDeviceInfo(Context context) {
        String deviceId = getDeviceId(context);

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }

        String androidId = getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }

        String macaddr = getMacAddress(context);
        if (TextUtils.isEmpty(macaddr)) {
            macaddr = "";
        }
        String model = android.os.Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        }


        // 明文拼接设备信息
        String mingwen = String.format("%s,%s,%s,%s", deviceId, androidId, macaddr, model);
        Log.e("SystemUtils", "mingwen length=" + mingwen.length());


        String miwen = "";
        // The text is encrypted in 117-byte chunks by RsaUtil.encrypt, so long values still fit.
        // On failure the method returns an empty string.
        byte[] encodedData = RsaUtil.encrypt(mingwen.getBytes(),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnEKB4xIxVIIG6lj9i5Rk0gxp5mHvnG66Z4rXU0O6+ODyu7RXfJibtHBhusxquk4z43fAyPATK4Jwazu4eqAF9eno61pqGdDxU6aMOoazaGq+MO1p/jTAWilYB8NAdjPSBiqFk3ipy9j0YPdawCVpOkOx6xo/qu5PA010ToqrEHQIDAQAB");
        if (encodedData != null) {
            miwen = new String(Base64.encode(encodedData, 0));
        } else {
            Log.e("SystemUtils", "encode fail");
        }
        Log.e("SystemUtils", "miwen=" + miwen);
        return miwen;
    }

    /**
     * Returns an empty string when no connection info is available. Otherwise it returns whatever
     * the wrapper reports.
     */
    public static String getMacAddress(Context context) {
        // wifi mac地址
        String mac = "";
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = SensitiveWrapper.getConnectionInfo(wifi, "com/netease/huatian/common/utils/app/SystemUtils.class:getMAC:(Landroid/content/Context;)Ljava/lang/String;");
        if (info != null) {
            mac = SensitiveWrapper.getMacAddress(info, "com/netease/huatian/common/utils/app/SystemUtils.class:getMAC:(Landroid/content/Context;)Ljava/lang/String;");
        }
        return mac;
    }


    /**
     * Returns -1 when the package lookup fails or gives no info.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = -1;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return versionCode;
    }

    /**
     * Calls getScreenWidth and turns any exception into 0.
     */
    @Deprecated
    public static int getScreenWidthSafe(Context context) {
        try {
            return getScreenWidth();
        } catch (Exception e) {
            L.logException(e);
        }
        return 0;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Real display height minus NavigationBarUtil's bar height, which is 0 when no bar is
     * detected. Example: 2340 - 130 = 2210. A zero result, as when no WindowManager is available,
     * falls back to the system display metrics height.
     */
    public static int getScreenHeight() {
        int screenHeight = 0;
        WindowManager windowManager = (WindowManager) AppUtil.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
            screenHeight = outPoint.y - NavigationBarUtil.getNavigationBarHeight();
        } else {
            L.logException(new IllegalStateException("can't not get windowManager to get real height !"));
        }

        if (screenHeight == 0) {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    /**
     * Looks up the android status_bar_height dimension on each call with no caching. An id of 0
     * means it was not found, and the method returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            result = context.getResources().getDimensionPixelSize(id);
        }
        return result;
    }
}
