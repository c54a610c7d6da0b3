/*
 * Collects device, network, screen and app facts plus a persistent device id. Most Wi-Fi,
 * telephony and display lookups run inside lambdas handed to TimeoutCacheCallExecutor under a
 * short key such as "d.09". Platform reads of Wi-Fi and carrier data go through SensitiveWrapper
 * with a descriptor string instead of calling the platform manager directly. getDeviceId keeps its
 * result in a static field and falls back through a "hubble.txt" file on the sdcard, the
 * "da_pref_udid" preference and then a freshly generated hash. Whichever store supplies the id, it
 * is copied into the stores after it.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.mobidroid.cache.TimeoutCacheCallExecutor;
import com.netease.mobidroid.utils.FileUtil;
import com.netease.mobidroid.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DeviceInfo
{
    /**
     * In-memory copy of the id for getDeviceId. Once it is non-empty, every later call returns it
     * without touching the file or the preferences.
     */
    private static String deviceId = null;

    /**
     * Returns "" when getWifiInfo yields null, not null. A null result from
     * SensitiveWrapper.getSsid itself is passed through unchanged.
     */
    public static String getWifiSsid(final Context context)
    {
        return TimeoutCacheCallExecutor.execute("d.11", () -> {
            final WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null)
            {
                return SensitiveWrapper.getSsid(wifiInfo,
                        "com/netease/mobidroid/DeviceInfo.class:lambda$getWifiSsid$7:(Landroid/content/Context;)Ljava/lang/String;");
            }
            return "";
        });
    }

    /**
     * The "" default means a missing key, and getDeviceId treats it as absent through
     * TextUtils.isEmpty.
     */
    private static String loadUdidFromPrefs(final Context context)
    {
        return getPrefs(context).getString("da_pref_udid", "");
    }

    /**
     * apply() writes asynchronously, so the value is in memory at once but reaches disk later.
     */
    private static void saveUdidToPrefs(final Context context, final String udid)
    {
        getPrefs(context).edit().putString("da_pref_udid", udid).apply();
    }

    /**
     * Must use the same file name as readHubbleFile, or getDeviceId would never find the id it
     * wrote.
     */
    private static void writeHubbleFile(String udid)
    {
        FileUtil.writeToSdcard("hubble.txt", udid);
    }

    /**
     * Digests the UTF-8 bytes with the "SHA" algorithm and prints the digest as a hex number.
     * Leading zeros are lost, so a digest whose first byte is 0x0a gives 39 hex characters instead
     * of 40. Every failure is rethrown unchecked.
     */
    static String sha1(final String src)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] bytes = src.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            // Signum 1 keeps the number positive even when the first digest byte has its high bit
            // set, so the output never starts with "-".
            return new BigInteger(1, bytes).toString(16);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String getCarrier(final Context context)
    {
        // Returns the operator name straight from SensitiveWrapper, so the result is whatever the
        // wrapper returns, including when no SIM is present.
        return TimeoutCacheCallExecutor.execute("d.09", () -> SensitiveWrapper.getNetworkOperatorName((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
                "com/netease/mobidroid/DeviceInfo.class:lambda$getCarrier$5:(Landroid/content/Context;)Ljava/lang/String;"));
    }

    private static String readHubbleFile()
    {
        return FileUtil.readFromSdcard("hubble.txt");
    }

    public static String getLanguage()
    {
        // The language name is localized in the default locale, for example "English" rather than
        // "en".
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getCountry()
    {
        return Locale.getDefault().getDisplayCountry();
    }

    public static String getMacAddress(final Context context)
    {
        return TimeoutCacheCallExecutor.execute("d.01", () -> readMacAddress(context));
    }

    /**
     * Returns null, never "", in three cases: ACCESS_WIFI_STATE is not granted, getConnectionInfo
     * throws, or it yields null.
     */
    private static String readMacAddress(final Context context)
    {
        String mac = null;
        // The permission is checked up front, so a missing permission is logged instead of ending
        // in a SecurityException.
        int hasPerm = context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName());
        if (hasPerm == PackageManager.PERMISSION_GRANTED)
        {
            // The application context is used to get the WifiManager, matching getWifiInfo.
            final WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            try
            {
                wifiInfo = SensitiveWrapper.getConnectionInfo(wifiMan,
                        "com/netease/mobidroid/DeviceInfo.class:getMacAddr0:(Landroid/content/Context;)Ljava/lang/String;");
            }
            catch (Exception e)
            {
                LogUtil.debug(DeviceInfo.class.getSimpleName(), "Failed to getConnectionInfo");
            }
            if (wifiInfo != null)
            {
                mac = SensitiveWrapper.getMacAddress(wifiInfo,
                        "com/netease/mobidroid/DeviceInfo.class:getMacAddr0:(Landroid/content/Context;)Ljava/lang/String;");
            }
        }
        else
        {
            LogUtil.debug(DeviceInfo.class.getSimpleName(), "Failed to get mac address due to Application does not have permission ACCESS_WIFI_STATE.");
        }
        return mac;
    }

    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static String getNetworkType(final Context context)
    {
        return TimeoutCacheCallExecutor.execute("d.10", () -> queryNetworkType(context));
    }

    /**
     * Wi-Fi wins: a connected or connecting Wi-Fi network returns "wifi" even if mobile data is
     * also up. Otherwise the cellular type is bucketed into "2G", "3G" or "4G". Any type not
     * listed, or a missing TelephonyManager, gives "unreachable".
     */
    private static String queryNetworkType(final Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager)
        {
            NetworkInfo wifiInfo = SensitiveWrapper.getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_WIFI,
                    "com/netease/mobidroid/DeviceInfo.class:getNetworkType0:(Landroid/content/Context;)Ljava/lang/String;");
            // isConnectedOrConnecting also accepts a link that is still coming up, so "wifi" can
            // be reported before traffic flows.
            if (wifiInfo != null && wifiInfo.isConnectedOrConnecting())
            {
                return "wifi";
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager)
        {
            switch (telephonyManager.getNetworkType())
            {
                case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
                case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
                    return "2G";

                case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
                case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
                case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
                case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
                    return "3G";

                case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                    return "4G";

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return "unreachable";
            }
        }

        return "unreachable";
    }

    public static String getOsName()
    {
        return "Android";
    }

    public static String getOsVersion()
    {
        // For example, release "9" gives "Android 9".
        return String.format("%s %s", getOsName(), Build.VERSION.RELEASE);
    }

    /**
     * The diagonal is computed in inches from pixels divided by dpi on each axis. For example,
     * 1080x1920 at 420 dpi gives about 2.57 and 4.57 inches, a diagonal of about 5.25, so "Phone".
     */
    public static String getDeviceType(final Context context)
    {
        return TimeoutCacheCallExecutor.execute("d.04", () -> {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // A screen diagonal above 9 inches counts as a tablet
            return Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2)) > 9 ? "Tablet" : "Phone";
        });
    }

    /**
     * Uses the default display's metrics, the same source as getScreenSize. A 1080 by 1920 screen
     * gives "1080x1920".
     */
    public static String getScreenResolution(final Context context)
    {
        return TimeoutCacheCallExecutor.execute("d.07", () -> {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            return width + "x" + height;
        });
    }

    /**
     * Returns {width, height} in pixels, in that order. For example, {1080, 1920}, matching
     * getScreenResolution's text form.
     */
    public static int[] getScreenSize(final Context context)
    {
        return TimeoutCacheCallExecutor.execute("d.08", () -> {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return new int[] {metrics.widthPixels, metrics.heightPixels};
        });
    }

    public static String getSdkVersion()
    {
        return "2.2.9";
    }

    public static String getSdkPlatform()
    {
        return "nativeAndroid";
    }

    /**
     * Both udid helpers read and write this same "da_pref_config" file. The multi-process mode is
     * requested so other processes of the app can see the saved id.
     */
    private static SharedPreferences getPrefs(final Context context)
    {
        return context.getSharedPreferences("da_pref_config", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Lookup order is the static field, then the sdcard file, then the preferences, then
     * generation. An id from the file is not copied to the preferences. An id from the preferences
     * is written to the file. A new id goes to both, so later calls and restarts settle on the
     * same value.
     */
    public static String getDeviceId(final Context context)
    {
        String udid;

        if (!TextUtils.isEmpty(deviceId))
        {
            return deviceId;
        }

        udid = readHubbleFile();
        if (!TextUtils.isEmpty(udid))
        {
            deviceId = udid;
            return deviceId;
        }

        udid = DeviceInfo.loadUdidFromPrefs(context);
        if (!TextUtils.isEmpty(udid))
        {
            deviceId = udid;

            // Copies the preference value to the file, so the next cold start finds it at the
            // earlier file step.
            writeHubbleFile(deviceId);
            return deviceId;
        }
        // We weren't able to find a persistent identifier for this device, generate one
        udid = DeviceInfo.sha1(UUID.randomUUID().toString().toUpperCase());

        deviceId = udid;
        DeviceInfo.saveUdidToPrefs(context, udid);
        writeHubbleFile(deviceId);

        return deviceId;
    }

    public static String nullPlaceholder()
    {
        return null;
    }

    public static String emptyPlaceholder(Context context)
    {
        return "";
    }

    public static String emptyPlaceholderForContext(Context context)
    {
        return "";
    }

    /**
     * Returns versionName, or "" when the package lookup throws NameNotFoundException. The lookup
     * runs through executeWithTimeout with a limit of Integer.MAX_VALUE milliseconds.
     */
    public static String getAppVersion(@NonNull final Context context)
    {
        return TimeoutCacheCallExecutor.executeWithTimeout("d.05", () -> {
            PackageManager manager = context.getPackageManager();
            String version = "";
            try
            {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                LogUtil.warnWithThrowable("Da.DInfo", "d.05", e);
            }
            return version;
        }, Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    /**
     * The app key named by the manifest's meta-data "DA_APPKEY", else the package name.
     */
    public static String getDefaultAppKey(@NonNull final Context context)
    {
        // An empty meta-data value also falls back to the package name. Any exception during the
        // lookup is logged and the package name is returned.
        try
        {
            android.os.Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && !TextUtils.isEmpty(meta.getString("DA_APPKEY")))
            {
                return meta.getString("DA_APPKEY");
            }
        }
        catch (Exception e)
        {
            LogUtil.warnWithThrowable("Da.DInfo", "appKey", e);
        }
        return context.getPackageName();
    }

    public static String getWifiBssid(final Context context)
    {
        // Same flow as getWifiSsid but reads the BSSID, returning "" when there is no WifiInfo.
        return TimeoutCacheCallExecutor.execute("d.12", () -> {
            final WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null)
            {
                return SensitiveWrapper.getBssid(wifiInfo,
                        "com/netease/mobidroid/DeviceInfo.class:lambda$getWifiBssid$8:(Landroid/content/Context;)Ljava/lang/String;");
            }
            return "";
        });
    }

    /**
     * Unlike readMacAddress, this neither checks the permission nor catches exceptions. Both
     * callers run it inside their executor lambdas and handle a null result.
     */
    static WifiInfo getWifiInfo(final Context context)
    {
        final WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return SensitiveWrapper.getConnectionInfo(wifiMan,
                                                  "com/netease/mobidroid/DeviceInfo.class:getWifiInfo:(Landroid/content/Context;)Landroid/net/wifi/WifiInfo;");
    }
}
