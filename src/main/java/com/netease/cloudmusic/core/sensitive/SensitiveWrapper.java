/*
 * Wraps reads of device identifiers, SIM and network details, host addresses and running processes
 * so that each read is first passed to reportAccess as a code plus a source, and, while enabled is
 * set, is answered from static caches instead of the system. Identifier values (serial, SIM
 * serial, IMSI, device IDs, MAC, android_id) are read once per process and written to prefs with a
 * matching "_ready" flag; in the main process they are read back from prefs before the system is
 * asked. SIM, operator and network values stay cached until initialize's broadcast receiver or
 * network callback sets their NeedsRefresh flags back to true. fakeValuesEnabled and
 * deviceIdBlocked make some getters return fixed values without reporting or touching the system.
 * initialize must run before any cached identifier getter, since those use prefs. invokeSensitive
 * lets reflective callers reach the same getters by matching the text of a Method.
 */
package com.netease.cloudmusic.core.sensitive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

import com.netease.cloudmusic.core.sensitive.ext.AppUtils;
import com.netease.cloudmusic.core.sensitive.ext.Prefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Detail class for sensitive public interface wrapper
 */
public class SensitiveWrapper {
    /**
     * Result of getActiveNetworkInfo, reused while activeNetworkNeedsRefresh is false; a null from
     * the system is cached the same way as any other value.
     */
    private static NetworkInfo cachedNetworkInfo;
    private static WifiInfo cachedWifiInfo;
    private static String cachedSsid;
    private static String cachedBssid;
    private static int cachedIpAddress;
    /**
     * Paired with cachedHostAddress: getHostAddress returns cachedHostAddress only when its
     * argument equals this address, so only one address is held at a time.
     */
    private static InetAddress cachedInetAddress;
    private static String cachedHostAddress;
    private static String cachedAndroidId;
    /**
     * Each Loaded flag is kept apart from its cached value because a null or empty read is still a
     * valid cached result and must not trigger another system read.
     */
    private static boolean androidIdLoaded;
    private static String cachedSimSerial;
    private static boolean simSerialLoaded;
    private static String cachedImei;
    private static boolean imeiLoaded;
    private static int cachedSimState;
    private static String cachedSubscriberId = null;
    private static boolean subscriberIdLoaded = false;
    private static String cachedMac = null;
    private static boolean macLoaded = false;
    private static byte[] cachedHardwareAddress = null;
    private static boolean hardwareAddressLoaded = false;
    private static String cachedSerial = null;
    private static boolean serialLoaded = false;
    private static final HashMap<Integer, Integer> simStateBySlot = new HashMap<>();
    /**
     * Every NeedsRefresh flag starts true so the first call reads from the system; the listeners
     * set up in initialize set the flags back to true.
     */
    private static boolean simStateNeedsRefresh = true;

    private static String cachedSimOperator;
    private static boolean simOperatorNeedsRefresh = true;

    private static String cachedSimOperatorName;
    private static boolean simOperatorNameNeedsRefresh = true;

    private static String cachedNetworkOperator;
    private static boolean networkOperatorNeedsRefresh = true;

    private static String cachedNetworkOperatorName;
    private static boolean networkOperatorNameNeedsRefresh = true;

    private static boolean activeNetworkNeedsRefresh = true;

    /**
     * NetworkInfo per network type, guarded by its own monitor both in getNetworkInfo and in the
     * network callback that clears it.
     */
    private static final HashMap<Integer, NetworkInfo> cachedNetworkInfoByType = new HashMap<>();

    private static boolean connectionInfoNeedsRefresh = true;

    private static boolean ssidNeedsRefresh = true;

    private static boolean bssidNeedsRefresh = true;

    private static boolean ipAddressNeedsRefresh = true;

    private static final HashMap<String, List<InterfaceAddress>> cachedAddrByIns = new HashMap<>();

    /**
     * Device ID per SIM slot, with deviceIdBySlotLoaded holding the matching loaded flag; in prefs
     * a slot uses the keys "imei_<slot>" and "imei_ready_<slot>".
     */
    private static final HashMap<Integer, String> cachedDeviceIdBySlot = new HashMap<>();
    private static final HashMap<Integer, Boolean> deviceIdBySlotLoaded = new HashMap<>();

    /**
     * Becomes true the first time ACCESS_FINE_LOCATION is found granted; after that
     * getConnectionInfo stops checking the permission.
     */
    private static boolean locationPermissionChecked = false;

    /**
     * When non-null this receives codes instead of sourceCallback, and the source string is not
     * passed on.
     */
    private static ISensitiveCallback callback = null;
    /**
     * Replaced through setSourceCallback; if it is set to null while callback is also null,
     * reportAccess delivers nothing.
     */
    private static ISensitiveWithSourceCallback sourceCallback = new DefaultSensitiveWithSourceCallback();

    /**
     * Flag for caching the results of sensitive calls. When cleared, every call goes to the system.
     */
    public static boolean enabled = true;

    /**
     * Flag to indicate whether the network callback was registered. If registering failed,
     * network values are not cached.
     */
    public static boolean networkCallbackRegistered = true;

    /**
     * Flag to indicate whether to poison all possible device identifiers
     */
    public static boolean fakeValuesEnabled = true;

    /**
     * Flag to indicate whether we want to not read device id from system
     */
    public static boolean deviceIdBlocked = true;

    /**
     * With fakeValuesEnabled this returns a new empty list without reporting or asking the system;
     * otherwise it reports and delegates.
     */
    @SuppressWarnings("deprecation")
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(android.app.ActivityManager activityManager, String source) {
        if (fakeValuesEnabled) {
            return new ArrayList<>(1);
        }
        reportAccess("C504", source);
        return activityManager.getRunningAppProcesses();
    }

    /**
     * Reports only when it actually reads from the WifiInfo, so cache hits go unreported. After a
     * refresh the first WifiInfo passed in supplies the value, and later arguments are ignored
     * until the network callback marks the SSID stale again.
     */
    public static String getSsid(WifiInfo wifiInfo, String source) {
        if (!enabled || !networkCallbackRegistered) {
            reportAccess("C519", source);
            return wifiInfo.getSSID();
        }
        if (ssidNeedsRefresh) {
            reportAccess("C519", source);
            cachedSsid = wifiInfo.getSSID();
            ssidNeedsRefresh = false;
        }
        return cachedSsid;
    }

    /**
     * Looks up Build.getSerial by reflection with no parameters and a null receiver, as for a
     * static method; any exception, including a missing method or a denied permission, becomes
     * null.
     */
    @android.annotation.SuppressLint({"MissingPermission", "PrivateApi"})
    private static String readSerial() {
        try {
            Class<?> clazz = Class.forName("android.os.Build");
            return (String) invokeDeclaredMethod(clazz, "getSerial", new Class[0], null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trace of the cached path in the main process with empty prefs: serial_ready reads false, so
     * the system is read, the value and the true flag are stored, and later calls return
     * cachedSerial with no report. Outside the main process prefs are never read, so each such
     * process reads the system once.
     */
    @android.annotation.SuppressLint({"MissingPermission", "ApplySharedPref"})
    public static String getSerial(String source) {
        if (fakeValuesEnabled) {
            return "unknown";
        }
        String pName = "serial";
        if (enabled) {
            if (!serialLoaded) {
                if (AppUtils.isMainProcess()) {
                    serialLoaded = prefs.getBoolean(pName + "_ready",  false);
                    cachedSerial = prefs.getString(pName, "");
                }
                // Checked again because prefs may already have supplied a stored value in the
                // block above.
                if (!serialLoaded) {
                    reportAccess("F105", source);
                    cachedSerial = readSerial();
                    serialLoaded = true;
                    prefs.putBoolean(pName + "_ready", serialLoaded);
                    prefs.putString(pName, cachedSerial);
                }
            }
            return cachedSerial;
        } else {
            reportAccess("F105", source);
            return readSerial();
        }
    }

    /**
     * Cached only while enabled and refreshed on SIM_STATE_CHANGED; unlike the Wi-Fi getters it
     * ignores networkCallbackRegistered.
     */
    public static String getSimOperator(TelephonyManager telephonyManager, String source) {
        if (!enabled) {
            reportAccess("C516", source);
            return telephonyManager.getSimOperator();
        }
        if (simOperatorNeedsRefresh) {
            reportAccess("C516", source);
            cachedSimOperator = telephonyManager.getSimOperator();
            simOperatorNeedsRefresh = false;
        }
        return cachedSimOperator;
    }

    public static String getSimOperatorName(TelephonyManager telephonyManager, String source) {
        if (!enabled) {
            reportAccess("C516", source);
            return telephonyManager.getSimOperatorName();
        }
        if (simOperatorNameNeedsRefresh) {
            reportAccess("C516", source);
            cachedSimOperatorName = telephonyManager.getSimOperatorName();
            simOperatorNameNeedsRefresh = false;
        }
        return cachedSimOperatorName;
    }

    /**
     * Follows the same prefs-backed pattern as getSerial under the key "sim_serial"; with
     * fakeValuesEnabled it returns an empty string without reporting.
     */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds", "ApplySharedPref"})
    public static String getSimSerialNumber(TelephonyManager telephonyManager, String source) {
        if (fakeValuesEnabled) {
            return "";
        }
        String pName = "sim_serial";
        if (enabled) {
            if (!simSerialLoaded) {
                if (AppUtils.isMainProcess()) {
                    cachedSimSerial = prefs.getString(pName, "");
                    simSerialLoaded = prefs.getBoolean(pName + "_ready", false);
                }
                if (!simSerialLoaded) {
                    reportAccess("F105", source);
                    cachedSimSerial = telephonyManager.getSimSerialNumber();
                    simSerialLoaded = true;
                    prefs.putString(pName, cachedSimSerial);
                    prefs.putBoolean(pName + "_ready", simSerialLoaded);
                }
            }
            return cachedSimSerial;
        }
        reportAccess("F105", source);
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Cached until the SIM state broadcast marks it stale; the int from the system is returned
     * unchanged.
     */
    public static int getSimState(TelephonyManager telephonyManager, String source) {
        if (!enabled) {
            reportAccess("C516", source);
            return telephonyManager.getSimState();
        }
        if (simStateNeedsRefresh) {
            reportAccess("C516", source);
            cachedSimState = telephonyManager.getSimState();
            simStateNeedsRefresh = false;
        }
        return cachedSimState;
    }

    /**
     * Only the "android_id" property is cached and reported; any other property name goes straight
     * to Settings.Secure with no report. The prefs keys are the property name itself and that name
     * plus "_ready".
     */
    @android.annotation.SuppressLint("ApplySharedPref")
    public static String getAndroidId(ContentResolver resolver, String property, String source) {
        if ("android_id".equals(property)) {
            if (!enabled) {
                reportAccess("F105", source);
                return Settings.Secure.getString(resolver, property);
            }
            if (!androidIdLoaded) {
                if (AppUtils.isMainProcess()) {
                    cachedAndroidId = prefs.getString(property, "");
                    androidIdLoaded = prefs.getBoolean(property + "_ready", false);
                }
                if (!androidIdLoaded) {
                    reportAccess("F105", source);
                    cachedAndroidId = Settings.Secure.getString(resolver, property);
                    androidIdLoaded = true;
                    prefs.putString(property, cachedAndroidId);
                    prefs.putBoolean(property + "_ready", androidIdLoaded);
                }
            }
            return cachedAndroidId;
        }
        return Settings.Secure.getString(resolver, property);
    }

    /**
     * Reads the subscriber ID through the same prefs-backed pattern under the key "imsi";
     * fakeValuesEnabled returns an empty string first.
     */
    @SuppressWarnings("deprecation")
    @android.annotation.SuppressLint({"MissingPermission", "ForbidDeprecatedUsageError", "HardwareIds", "ApplySharedPref"})
    public static String getImsi(TelephonyManager telephonyManager, String source) {
        if (fakeValuesEnabled) {
            return "";
        }
        String pName = "imsi";
        if (enabled) {
            if (!subscriberIdLoaded) {
                if (AppUtils.isMainProcess()) {
                    cachedSubscriberId = prefs.getString(pName, "");
                    subscriberIdLoaded = prefs.getBoolean(pName + "_ready", false);
                }
                if (!subscriberIdLoaded) {
                    reportAccess("F105", source);
                    cachedSubscriberId = telephonyManager.getSubscriberId();
                    subscriberIdLoaded = true;
                    prefs.putString(pName, cachedSubscriberId);
                    prefs.putBoolean(pName + "_ready", subscriberIdLoaded);
                }
            }
            return cachedSubscriberId;
        }
        reportAccess("F105", source);
        return telephonyManager.getSubscriberId();
    }

    /**
     * Sets up the preferences store and the listeners that invalidate cached values.
     */
    @android.annotation.SuppressLint({"MissingPermission"})
    public static void initialize(Context context) {
        // prefs is set before anything else because every prefs-backed getter depends on it. Only
        // an Application context is handed to AppUtils, which getConnectionInfo later uses for its
        // permission check.
        prefs = Prefs.getInstance(context, "core_sensitive");
        if (context instanceof Application) {
            AppUtils.setApplication((Application) context);
        }

        // Each SIM_STATE_CHANGED broadcast marks the SIM and operator values stale so their next
        // getter call reads the system again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                simStateNeedsRefresh = true;
                simOperatorNeedsRefresh = true;
                simOperatorNameNeedsRefresh = true;
                networkOperatorNeedsRefresh = true;
                networkOperatorNameNeedsRefresh = true;
                simStateBySlot.clear();
            }
        }, filter);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // onAvailable and onLost do the same work, marking active-network, Wi-Fi and IP values
        // stale and emptying the per-type NetworkInfo cache.
        ConnectivityManager.NetworkCallback cb = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                activeNetworkNeedsRefresh = true;
                connectionInfoNeedsRefresh = true;
                ssidNeedsRefresh = true;
                bssidNeedsRefresh = true;
                ipAddressNeedsRefresh = true;
                synchronized (cachedNetworkInfoByType) {
                    cachedNetworkInfoByType.clear();
                }
                cachedAddrByIns.clear();
            }
            @Override
            public void onLost(@NonNull Network network) {
                activeNetworkNeedsRefresh = true;
                connectionInfoNeedsRefresh = true;
                ssidNeedsRefresh = true;
                bssidNeedsRefresh = true;
                ipAddressNeedsRefresh = true;
                synchronized (cachedNetworkInfoByType) {
                    cachedNetworkInfoByType.clear();
                }
                cachedAddrByIns.clear();
            }
        };
        try {
            // From API 24 the callback follows the default network; older releases register it
            // with a NetworkRequest built from a default Builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.registerDefaultNetworkCallback(cb);
            } else {
                manager.registerNetworkCallback(new NetworkRequest.Builder().build(), cb);
            }
        } catch (Exception ignored) {
            // without the callback cached network values could not be invalidated
            networkCallbackRegistered = false;
        }
    }

    @android.annotation.SuppressLint("MagicNumberError")
    public static Object invokeSensitive(Method method, Object receiver, Object[] args, String source)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Matches on the text of Method.toString(), which includes the return type, declaring
        // class and parameter types, so "getDeviceId()" and "getDeviceId(int)" never match each
        // other. Example: Settings.Secure.getString(resolver, "android_id") is routed to
        // getAndroidId.
        if (method.toString()
                .contains("java.lang.String android.provider.Settings$Secure.getString(android.content.ContentResolver,java.lang.String)")) {
            // A matching method whose receiver or arguments have unexpected types falls through to
            // the plain invoke at the end.
            if (args.length == 2 && args[0] instanceof ContentResolver && args[1] instanceof String) {
                return getAndroidId((ContentResolver) args[0], (String) args[1], source);
            }
        } else if (method.toString()
                .contains("java.lang.String android.os.Build.getSerial()")) {
            // Build.getSerial is static, so receiver and args are not checked.
            return getSerial(source);
        } else if (method.toString()
                .contains("java.lang.String android.telephony.TelephonyManager.getSimSerialNumber()")) {
            if (receiver instanceof TelephonyManager) {
                return getSimSerialNumber((TelephonyManager) receiver, source);
            }
        } else if (method.toString()
                .contains("java.lang.String android.telephony.TelephonyManager.getDeviceId()")) {
            if (receiver instanceof TelephonyManager) {
                return getDeviceId((TelephonyManager) receiver, source);
            }
        } else if (method.toString()
                .contains("java.lang.String android.telephony.TelephonyManager.getDeviceId(int)")) {
            if (receiver instanceof TelephonyManager && args.length == 1 && args[0] instanceof Integer) {
                return getDeviceIdForSlot((TelephonyManager) receiver, (Integer) args[0], source);
            }
        } else if (method.toString()
                .contains("java.lang.String android.telephony.TelephonyManager.getSubscriberId()")) {
            if (receiver instanceof TelephonyManager) {
                return getImsi((TelephonyManager) receiver, source);
            }
        } else if (method.toString()
                .contains("java.lang.String android.net.wifi.WifiInfo.getMacAddress()")) {
            if (receiver instanceof WifiInfo) {
                return getMacAddress((WifiInfo) receiver, source);
            }
        } else if (method.toString()
                .contains("java.util.List android.app.ActivityManager.getRunningAppProcesses()")) {
            if (receiver instanceof ActivityManager) {
                return getRunningAppProcesses((ActivityManager) receiver, source);
            }
        }
        // Any method not routed above is invoked reflectively without a report, and its exceptions
        // propagate as declared.
        return method.invoke(receiver, args);
    }

    /**
     * Searches the class and its superclasses for the method, makes it accessible if needed, then
     * calls it on obj, which is null for static methods.
     */
    private static Object invokeDeclaredMethod(Class<?> clazz, String methodName, Class[] parameterTypes, Object obj, Object... args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = findDeclaredMethod(clazz, methodName, parameterTypes);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        return method.invoke(obj, args);
    }

    /**
     * callback takes precedence over sourceCallback; a null code reports nothing, so for example a
     * URI with no code from getUriSensitiveCode is queried silently.
     */
    public static void reportAccess(String privacyCode, String source) {
        if (callback != null && privacyCode != null) {
            callback.onSensitive(privacyCode);
        } else if (sourceCallback != null && privacyCode != null) {
            sourceCallback.onSensitiveEvent(privacyCode, source);
        }
    }

    /**
     * Reports the code derived from the URI and then always runs the query, whatever the report
     * does.
     */
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String source) {
        reportAccess(SensitiveUtil.getUriSensitiveCode(uri), source);
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Sends one report per permission with a known code, so a duplicate entry reports twice; the
     * request itself is always delegated afterwards.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode, String source) {
        for (String p : permissions) {
            String code = SensitiveUtil.getPermissionCode(p);
            if (code != null) {
                reportAccess(code, source);
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The new callback is used only while callback is null.
     */
    public static void setSourceCallback(ISensitiveWithSourceCallback cb) {
        sourceCallback = cb;
    }

    /**
     * Neither branch calls reportAccess; the cached value lasts until the network callback marks
     * it stale.
     */
    @android.annotation.SuppressLint({"MissingPermission", "ForbidDeprecatedUsageError"})
    public static NetworkInfo getActiveNetworkInfo(ConnectivityManager manager, String source) {
        if (!enabled || !networkCallbackRegistered) {
            return manager.getActiveNetworkInfo();
        }
        if (activeNetworkNeedsRefresh) {
            cachedNetworkInfo = manager.getActiveNetworkInfo();
            activeNetworkNeedsRefresh = false;
        }
        return cachedNetworkInfo;
    }

    /**
     * Same read-and-cache pattern as getSsid, refreshed by the network callback and by the
     * location permission check in getConnectionInfo.
     */
    public static String getBssid(WifiInfo wifiInfo, String source) {
        if (!enabled || !networkCallbackRegistered) {
            reportAccess("C519", source);
            return wifiInfo.getBSSID();
        }
        if (bssidNeedsRefresh) {
            reportAccess("C519", source);
            cachedBssid = wifiInfo.getBSSID();
            bssidNeedsRefresh = false;
        }
        return cachedBssid;
    }

    /**
     * Example: a first call before location permission is granted caches a WifiInfo; once the
     * permission is granted, the next call marks the connection info, SSID and BSSID stale so they
     * are read again with it. The IP address flag is not reset here.
     */
    public static WifiInfo getConnectionInfo(WifiManager manager, String source) {
        if (!enabled || !networkCallbackRegistered) {
            reportAccess("C507", source);
            return manager.getConnectionInfo();
        }
        if (!locationPermissionChecked) {
            // once location permission is granted, wifi values are read again
            int i = PermissionChecker.checkSelfPermission(AppUtils.getApplication(), "android.permission.ACCESS_FINE_LOCATION");
            if (i == PermissionChecker.PERMISSION_GRANTED) {
                locationPermissionChecked = true;
                connectionInfoNeedsRefresh = true;
                ssidNeedsRefresh = true;
                bssidNeedsRefresh = true;
            }
        }
        if (connectionInfoNeedsRefresh) {
            reportAccess("C507", source);
            cachedWifiInfo = manager.getConnectionInfo();
            connectionInfoNeedsRefresh = false;
        }
        return cachedWifiInfo;
    }

    @android.annotation.SuppressLint({"MissingPermission", "ForbidDeprecatedUsageError", "HardwareIds", "ApplySharedPref"})
    public static String getDeviceIdForSlot(TelephonyManager telephonyManager, int slot, String source) {
        // Below API 23 the slot is ignored and the single-ID getter is used, which applies
        // deviceIdBlocked itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // getDeviceId(int) is only available from API 23
            return getDeviceId(telephonyManager, source);
        }
        if (deviceIdBlocked) {
            return "";
        }
        if (!enabled) {
            reportAccess("F105", source);
            return telephonyManager.getDeviceId(slot);
        }
        final String pName = "imei_" + slot;
        final String readyName = "imei_ready_" + slot;
        // getOrDefault treats a slot missing from the map as not loaded.
        if (!SensitiveUtil.getOrDefault(deviceIdBySlotLoaded, slot, Boolean.FALSE)) {
            if (AppUtils.isMainProcess()) {
                cachedDeviceIdBySlot.put(slot, prefs.getString(pName, ""));
                deviceIdBySlotLoaded.put(slot, prefs.getBoolean(readyName, false));
            }
            if (!SensitiveUtil.getOrDefault(deviceIdBySlotLoaded, slot, Boolean.FALSE)) {
                reportAccess("F105", source);
                cachedDeviceIdBySlot.put(slot, telephonyManager.getDeviceId(slot));
                deviceIdBySlotLoaded.put(slot, true);
                // The stored value is read back from the map, so prefs gets exactly what the
                // system returned for this slot.
                prefs.putString(pName, cachedDeviceIdBySlot.get(slot));
                prefs.putBoolean(readyName, true);
            }
        }
        return cachedDeviceIdBySlot.get(slot);
    }

    @android.annotation.SuppressLint({"MissingPermission", "ForbidDeprecatedUsageError", "HardwareIds", "ApplySharedPref"})
    public static String getDeviceId(TelephonyManager telephonyManager, String source) {
        if (deviceIdBlocked) {
            return "";
        }
        String pName = "imei";
        if (enabled) {
            if (!imeiLoaded) {
                if (AppUtils.isMainProcess()) {
                    cachedImei = prefs.getString(pName, "");
                    imeiLoaded = prefs.getBoolean(pName + "_ready", false);
                }
                if (!imeiLoaded) {
                    reportAccess("F105", source);
                    cachedImei = telephonyManager.getDeviceId();
                    imeiLoaded = true;
                    prefs.putString(pName, cachedImei);
                    prefs.putBoolean(pName + "_ready", imeiLoaded);
                }
            }
            return cachedImei;
        }
        reportAccess("F105", source);
        return telephonyManager.getDeviceId();
    }

    public static byte[] getHardwareAddress(NetworkInterface networkInterface, String source) throws SocketException {
        // With fakeValuesEnabled this returns null without reporting. In cached mode only an
        // interface named wlan0, in any case, is read once and cached; any other interface gets
        // null with no report. This value is not written to prefs.
        if (fakeValuesEnabled) {
            return null;
        }
        if (!enabled) {
            reportAccess("F107", source);
            return networkInterface.getHardwareAddress();
        }
        if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
            if (!hardwareAddressLoaded) {
                reportAccess("F107", source);
                cachedHardwareAddress = networkInterface.getHardwareAddress();
                hardwareAddressLoaded = true;
            }
            return cachedHardwareAddress;
        }
        return null;
    }

    public static String getHostAddress(InetAddress inetAddr, String source) {
        // A cache hit requires an equal address and sends no report.
        if (enabled && cachedInetAddress != null && cachedInetAddress.equals(inetAddr)) {
            return cachedHostAddress;
        }
        if (enabled && inetAddr instanceof Inet4Address && !inetAddr.isLoopbackAddress()
                && !inetAddr.isLinkLocalAddress() && !inetAddr.isAnyLocalAddress()) {
            reportAccess("C801", source);
            cachedHostAddress = inetAddr.getHostAddress();
            cachedInetAddress = inetAddr;
            return cachedHostAddress;
        }
        reportAccess("C801", source);
        return inetAddr.getHostAddress();
    }

    public static int getIpAddress(WifiInfo wifiInfo, String source) {
        if (!enabled || !networkCallbackRegistered) {
            reportAccess("C801", source);
            return wifiInfo.getIpAddress();
        }
        // The int is cached as the system returns it and is refreshed only through the network
        // callback.
        if (ipAddressNeedsRefresh) {
            reportAccess("C801", source);
            cachedIpAddress = wifiInfo.getIpAddress();
            ipAddressNeedsRefresh = false;
        }
        return cachedIpAddress;
    }

    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds", "ApplySharedPref"})
    public static String getMacAddress(WifiInfo wifiInfo, String source) {
        if (fakeValuesEnabled) {
            return "02:00:00:00:00:00";
        }
        String pName = "mac";
        if (enabled) {
            if (!macLoaded) {
                if (AppUtils.isMainProcess()) {
                    cachedMac = prefs.getString(pName, "");
                    macLoaded = prefs.getBoolean(pName + "_ready", false);
                }
                if (!macLoaded) {
                    reportAccess("F107", source);
                    cachedMac = wifiInfo.getMacAddress();
                    macLoaded = true;
                    prefs.putString(pName, cachedMac);
                    prefs.putBoolean(pName + "_ready", macLoaded);
                }
            }
            return cachedMac;
        }
        reportAccess("F107", source);
        return wifiInfo.getMacAddress();
    }

    /**
     * getDeclaredMethod also sees private members, and the recursion climbs superclasses; when no
     * class up to the root declares the method, the root class's NoSuchMethodException is
     * rethrown.
     */
    private static Method findDeclaredMethod(Class<?> clazz, String methodName, Class[] parameterTypes) throws NoSuchMethodException {
        try {
            return clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            if (clazz.getSuperclass() != null) {
                return findDeclaredMethod(clazz.getSuperclass(), methodName, parameterTypes);
            }
            throw e;
        }
    }

    /**
     * Null until initialize assigns it.
     */
    public static Prefs prefs = null;

    @android.annotation.SuppressLint({"MissingPermission", "ForbidDeprecatedUsageError"})
    public static NetworkInfo getNetworkInfo(ConnectivityManager manager, int networkType, String source) {
        if (!enabled || !networkCallbackRegistered) {
            return manager.getNetworkInfo(networkType);
        }
        synchronized (cachedNetworkInfoByType) {
            NetworkInfo networkInfo = cachedNetworkInfoByType.get(networkType);
            if (networkInfo == null) {
                networkInfo = manager.getNetworkInfo(networkType);
                cachedNetworkInfoByType.put(networkType, networkInfo);
            }
            return networkInfo;
        }
    }

    /**
     * Cached only while enabled and refreshed by the SIM state broadcast, not by network changes.
     */
    public static String getNetworkOperator(TelephonyManager telephonyManager, String source) {
        if (!enabled) {
            reportAccess("C516", source);
            return telephonyManager.getNetworkOperator();
        }
        if (networkOperatorNeedsRefresh) {
            reportAccess("C516", source);
            cachedNetworkOperator = telephonyManager.getNetworkOperator();
            networkOperatorNeedsRefresh = false;
        }
        return cachedNetworkOperator;
    }

    /**
     * Same pattern as getNetworkOperator, with its own flag reset by the SIM state broadcast.
     */
    public static String getNetworkOperatorName(TelephonyManager telephonyManager, String source) {
        if (!enabled) {
            reportAccess("C516", source);
            return telephonyManager.getNetworkOperatorName();
        }
        if (networkOperatorNameNeedsRefresh) {
            reportAccess("C516", source);
            cachedNetworkOperatorName = telephonyManager.getNetworkOperatorName();
            networkOperatorNameNeedsRefresh = false;
        }
        return cachedNetworkOperatorName;
    }
}
