/*
 * Reports on the device's connection: whether one is up, whether it is Wi-Fi, and which generation
 * of mobile network it is. These answers come from ConnectivityManager's active network through
 * one shared lookup that copes with a null context or a failing call. It also reads the JVM's HTTP
 * proxy property, finds a local IPv4 address from the network interfaces, and checks dotted IPv4
 * text.
 */
package com.netease.huatian.common.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.huatian.common.utils.app.AppUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * The network's state, read from ConnectivityManager.
 */
public final class NetworkUtils {

    /**
     * The values getNetworkType returns, for callers to compare against.
     */
    public static final String TYPE_NONE = "none";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_2G = "2g";
    public static final String TYPE_3G = "3g";
    public static final String TYPE_4G = "4g";
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_OTHER = "other";

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private NetworkUtils() {
    }

    /**
     * Gives null for no context, no service, no active network or a SecurityException, and each
     * caller treats null as not connected.
     */
    private static NetworkInfo activeInfo(Context context) {
        // With no context passed, it falls back to the application from AppUtil, whose application
        // context is asked for the service.
        Context c = context != null ? context : AppUtil.getApplication();
        if (c == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Whether a network is connected (or connecting). */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // Counts a connecting network as available, unlike isWifi and getNetworkType, which need
        // isConnected.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(null);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "2g", "3g", "4g", "mobile" (another mobile kind), "other" or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is still only connecting reports "none" here.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_OTHER;
        }
        // Subtypes not listed, such as 5G or unknown ones, fall through to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_MOBILE;
        }
    }

    /** The HTTP proxy host the system names ("" for none). */
    public static String getProxyHost(Context context) {
        // The context is unused: the host comes from the JVM system property alone.
        String host = System.getProperty("http.proxyHost");
        return TextUtils.isEmpty(host) ? "" : host;
    }

    /** This device's first non-loopback IPv4 address ("" when there is none). */
    public static String getIpAddress() {
        try {
            // Takes the first match in the order the interfaces are listed. When no interface list
            // is available, Collections.list fails on null and the catch returns "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces readable
        }
        return "";
    }

    /** Whether {@code s} is a dotted IPv4 address such as 10.0.0.1. */
    public static boolean isIpAddress(String s) {
        return s != null && IPV4.matcher(s).matches();
    }
}
