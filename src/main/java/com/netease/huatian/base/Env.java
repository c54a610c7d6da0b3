/*
 * Static store of app and device values: channel data through ChannelManager, device id, uuid,
 * device-info JSON, version name and code, app key and system info, most of them cached in static
 * fields or in preferences via PrefHelper. Device-derived values depend on isTermAgreed: before
 * agreement the id may be null and the uuid and device info come back empty. Those empty results
 * count as unset, so they are rebuilt once the flag turns true. setDeviceId persists a new id and
 * clears the stored uuid. It also holds checks for the ROM version, the manufacturer and
 * notification permission.
 */
package com.netease.huatian.base;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.crypto.SimpleCrypto;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.service.staistic.IStatisticService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Env {

    private static ChannelManager channelManager;
    private static String deviceInfoJson;
    /**
     * Volatile so the unlocked first check in getEncodedDeviceInfo sees a value written inside the
     * lock.
     */
    private static volatile String encodedDeviceInfo;
    private static String appVersionName;

    private static String deviceId;
    /**
     * Kept in memory only; it is never persisted and starts false in each process.
     */
    private static boolean termFlag;
    private static String deviceInfo;
    private static String appKey;
    private static String systemInfo;

    static {
        channelManager = new ChannelManager();
    }

    public static void setDeviceId(String deviceId) {
        // Empty ids are ignored; a stored id also clears the persisted uuid, so the next getUuid
        // rebuilds it from this id.
        if (TextUtils.isEmpty(deviceId)) return;

        Env.deviceId = deviceId;
        PrefHelper.putString3("device_id", deviceId);
        resetUuid();
    }

    /**
     * Encrypts the concatenation of device id, system info, app key and Build.MODEL; an empty
     * device id is replaced by a random UUID and empty parts by "". Returns "" before the terms
     * are agreed.
     */
    private static String generateUuid(Context context) {
        if (!isTermAgreed()) {
            return "";
        }

        String deviceId = getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        String systemInfo = getSystemInfo();
        if (TextUtils.isEmpty(systemInfo)) {
            systemInfo = "";
        }
        String appKey = getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            appKey = "";
        }
        String model = Build.MODEL;

        String info = deviceId + systemInfo + appKey + model;
        return SimpleCrypto.encrypt(info);
    }

    public static String getSystemInfo() {
        // Null is the only unset marker: an empty lookup result is cached as "", so a failed
        // lookup is not retried in this process.
        if (systemInfo == null) {
            systemInfo = SystemUtils.getEncryptedDeviceInfo(AppUtil.getApplication());

            if (TextUtils.isEmpty(systemInfo)) {
                systemInfo = "";
            }
        }

        return systemInfo;
    }


    public static String getChannel(Context context) {
        return channelManager.getChannel(context);
    }

    /**
     * Resolves in order: the cached field, then the "device_id" preference, then, only after
     * agreement, a fixed constant. Before agreement with no stored id it returns null and leaves
     * the field null, so the next call reads the preference again.
     */
    public static String getDeviceId(Context context) {
        if (deviceId != null) return deviceId;

        deviceId = PrefHelper.getString2("device_id", null);
        if (deviceId == null) {

            if (!isTermAgreed()) {
                return deviceId;
            } else {
                // The constant is cached in the field but never written to the preference.
                deviceId = "220B88F22E89073D7D1547D8018C7AF2";
            }
        }
        return deviceId;

    }

    public static String getDeviceInfoJson(Context context) {
        // The "" returned before agreement is not cached here, and getDeviceInfo asks again while
        // it holds an empty value.
        if (!isTermAgreed()) {
            return "";
        }

        // Once built, the JSON stays cached for the process; a later setDeviceId does not rebuild
        // it.
        if (deviceInfoJson == null) {
            JSONObject j = new JSONObject();
            try {
                j.put("imei", getDeviceId(context));
            } catch (JSONException e) {
                L.error(e);
            }
            deviceInfoJson = j.toString();
        }
        return deviceInfoJson;
    }

    /**
     * 获取华为 EMUI 版本号
     */
    private static String getEmuiVersion(){
        String emuiVersionStr = "";
        try {
            // Reads the ro.build.version.emui system property by reflecting on
            // SystemProperties.get(String), invoked through SensitiveWrapper with a tag naming
            // this method; any exception yields "".
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method hwGetMethod = systemPropertiesClass.getDeclaredMethod("get", new Class<?>[]{String.class});
            emuiVersionStr = (String) SensitiveWrapper.invokeSensitive(hwGetMethod,systemPropertiesClass,new Object[]{"ro.build.version.emui"},"com/netease/huatian/base/Env.class:getEMUIVersion:()Ljava/lang/String;");
        } catch (Exception e) {
            L.error(e);
            emuiVersionStr = "";
        }
        return emuiVersionStr;
    }

    public static String getEncodedDeviceInfo() {
        // Double-checked locking on Env.class, the same monitor the synchronized getDeviceInfo
        // takes. An empty value counts as unset, so before agreement every call repeats the work;
        // if encoding throws, the previous value is returned.
        if (TextUtils.isEmpty(encodedDeviceInfo)) {
            synchronized (Env.class) {
                if (TextUtils.isEmpty(encodedDeviceInfo)) {
                    String t = getDeviceInfo();
                    try {
                        encodedDeviceInfo = URLEncoder.encode(t, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        L.error(e);
                    }
                }
            }
        }
        return encodedDeviceInfo;
    }

    /**
     * @param context 上下文参数
     * @param str 多个渠道列表以“,”分开
     * @return string 匹配上其一则返回该渠道，都匹配不上返回空字符串
     *
     */
    public static String matchChannel(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        // Entries are compared exactly, without trimming: with channel "b", "a,b" returns "b" but
        // "a, b" matches nothing. A string of only commas splits to an empty array and returns "".
        String[] channels = str.split(",");
        if (channels == null || channels.length == 0) {
            return "";
        }

        for (String channel : channels) {
            if (channel.equals(channelManager.getChannel(context))) {
                return channel;
            }
        }
        return "";
    }

    /**
     * @return appKey
     */
    public static String getAppKey() {
        if (appKey == null) {
            appKey = "YOUR_APP_KEY";

            if (TextUtils.isEmpty(appKey)) {
                appKey = "";
            }
        }

        return appKey;
    }

    public static String getAppVersionName(Context context) {
        // Reads and trims versionName when a context is given; a failed lookup or a null context
        // is not cached, so callers get "1.0.0" until a later call succeeds.
        if (TextUtils.isEmpty(appVersionName)) {
            if (context != null) {
                try {
                    appVersionName =
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    L.error(e);
                }
                if (appVersionName != null) {
                    appVersionName = appVersionName.trim();
                }

            }
        }
        if (TextUtils.isEmpty(appVersionName)) {
            return "1.0.0";
        }
        return appVersionName;
    }

    /**
     * get device info
     *
     * @return info
     */
    public static synchronized String getDeviceInfo() {
        // Static synchronized, so it locks Env.class; the call made from inside
        // getEncodedDeviceInfo's lock reenters the same monitor.
        if (TextUtils.isEmpty(deviceInfo)) {
            deviceInfo = getDeviceInfoJson(AppUtil.getApplication());
        }
        return deviceInfo;
    }

    public static String getChannelExtra(Context context) {
        return channelManager.getExtra(context);
    }

    /**
     * getUuid
     *
     * @return uuid
     */
    public static String getUuid(Context context) {
        // The "uuid" preference acts as the cache; an empty stored value, written by resetUuid or
        // by a pre-agreement generateUuid, counts as absent and triggers regeneration.
        String ret = PrefHelper.getString2("uuid", "");
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }

        ret = generateUuid(context);
        PrefHelper.putString3("uuid", ret);
        return ret;
    }

    public static int getVersionCode() {
        // Not cached: each call queries PackageManager, and it returns 0 when the package lookup
        // fails.
        try {
            Context ctx = AppUtil.getApplication();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            L.debug("Env", "getVersionCode failed", e);
            return 0;
        }

    }

    public static String getVersionString() {
        // With versionName "2.1.0" and versionCode 45 this yields "v2.1.0 build 45".
        return "v" + getVersionName() + " build " + getVersionCode();
    }

    public static String getVersionName() {
        return getAppVersionName(AppUtil.getApplication());
    }

    public static void initChannel() {
        // Parses the channel eagerly with the application context; resetChannel empties both
        // parts, so the next getter parses again.
        channelManager.parseChannel(AppUtil.getApplication());
    }

    public static boolean isTermAgreed() {
        // Read from preferences on every call, so the uuid and device-info paths see a change
        // immediately.
        return PrefHelper.getBoolean2("pref_key_agree_term", false);
    }

    public static boolean isTermFlag() {
        return termFlag;
    }

    /**
     * 判断 EMUI 版本是否高于 3.0
     *
     * @return 高于 3.0 返回 true,否则返回 false
     */
    public static boolean isEmuiVersionAtLeast3(String emuiVersionStr){
        // Takes the text after the last '_', pads it to three dot-separated parts, removes the
        // dots and needs at least 1 above 300: "X_3.1" becomes "3.1.0", then 310, a delta of 10,
        // so true; "X_4" becomes "4.0.0", then 400, so true. Input without '_' or ending in '_'
        // returns false.
        if (!TextUtils.isEmpty(emuiVersionStr) && emuiVersionStr.contains("_")
                && emuiVersionStr.lastIndexOf("_") + 1 < emuiVersionStr.length()){
            //判断华为手机是否在EMUI3.0以上版本
            String emuiVersion = emuiVersionStr.substring(emuiVersionStr.lastIndexOf("_") + 1, emuiVersionStr.length());
            try {
                //去除版本号中的.
                if (!emuiVersion.contains(".")) {
                    emuiVersion = emuiVersion + ".0.0";
                } else if (emuiVersion.indexOf(".") == emuiVersion.lastIndexOf(".")) {
                    emuiVersion = emuiVersion + ".0";
                }
                int deltaVersion = Integer.parseInt(emuiVersion.replace(".", "")) - 300;
                if (deltaVersion >= 1) {
                    //高于3.0。
                    return true;
                }
            }catch (Exception e) {
                L.error(e);
                // When the digits fail to parse, it falls back to a lexicographic comparison of
                // the padded string with "3.0".
                if (!TextUtils.isEmpty(emuiVersion) && emuiVersion.compareToIgnoreCase("3.0") >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否为 EMUI 且版本高于 3.0
     *
     * @return 符合返回 true,否则返回 false
     */
    public static boolean isEmui(){
        //PLAY-AL00_3.0.0
        String emuiVersionStr;
        emuiVersionStr = getEmuiVersion();
        L.info("Env", "getEMUI emuiVersionStr: " + emuiVersionStr);
        //判断是否是emui并符合emui版本号
        if (isEmuiVersionAtLeast3(emuiVersionStr)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否华为
     *
     * @return true 华为|false 其他厂商
     */
    public static boolean isHuawei() {
        String str_manufacturer;
       str_manufacturer=Build.MANUFACTURER;
       L.info("Env", "MANUFACTURER : " + str_manufacturer);
       // Case-insensitive substring test on Build.MANUFACTURER; an empty manufacturer returns
       // false.
       return !TextUtils.isEmpty(str_manufacturer) &&  str_manufacturer.toLowerCase().contains("huawei");

    }

    /**
     * 检测 通知栏 是否开启
     *
     * @param context
     * @return true 允许，false 不允许
     */
    public static boolean isNotificationEnabled(Context context) {
        // Below API 19 no app-op check is made, so notifications are taken as allowed.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        // From API 26 an app-level importance of IMPORTANCE_NONE returns false without sending a
        // statistic.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        if (context == null) {
            IStatisticService.Default.sendStatistic("deny_remotePush", "Env", "permission");
            return false;
        }

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            // Reads the OP_POST_NOTIFICATION code and calls checkOpNoThrow reflectively through
            // SensitiveWrapper; Field.get ignores its argument because the field is static.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            try {
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                int result = (Integer) SensitiveWrapper.invokeSensitive(
                        checkOpNoThrowMethod, mAppOps, new Object[]{value, uid, pkg},
                        "com/netease/huatian/base/Env.class:isNotificationEnabled:(Landroid/content/Context;)Z"
                );
                // Any mode other than MODE_ALLOWED is reported as a deny_remotePush statistic
                // before the method returns.
                boolean isNotificationEnabled = (result == AppOpsManager.MODE_ALLOWED);
                if (isNotificationEnabled == false) {
                    IStatisticService.Default.sendStatistic("deny_remotePush", "Env", "permission");
                }
                return (Integer) SensitiveWrapper.invokeSensitive(
                        checkOpNoThrowMethod, mAppOps, new Object[]{value, uid, pkg},
                        "com/netease/huatian/base/Env.class:isNotificationEnabled:(Landroid/content/Context;)Z"
                ) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                L.error(e);
            }
        } catch (Exception e) {
            L.error(e);
        }

        // Reached only when the reflection or the invocation throws; such failures are reported
        // and treated as disabled.
        IStatisticService.Default.sendStatistic("deny_remotePush", "Env", "permission");
        return false;
    }

    public static void resetChannel() {
        channelManager.clear();
    }

    public static void resetUuid() {
        PrefHelper.putString3("uuid", "");
    }

    public static void setTermFlag(boolean termFlag) {
        Env.termFlag = termFlag;
    }
}
