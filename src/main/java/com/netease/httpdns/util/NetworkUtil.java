/*
 * Keeps a cached description of the device's current network in static volatile fields, refreshed
 * by syncNetworkType and read without a context through getNetworkType and isWeakNetwork. The
 * description is a prefix plus detail: "wifi_unknown" for Wi-Fi, or "mobile_" followed by an
 * operator name or raw operator code for cellular, while no active connection leaves
 * NETWORK_TYPE_NO_CONNECT. getOperator maps the telephony operator code to the OPERATOR_* names
 * and can also be used on its own. Readers only see what the last sync stored, so syncNetworkType
 * must run before the cached values mean anything.
 */
package com.netease.httpdns.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.httpdns.log.DNSLog;

import java.util.Random;

public class NetworkUtil
{
    private static final String TAG = NetworkUtil.class.getSimpleName();

    public static final String NETWORK_TYPE_WIFI_PREFIX = "wifi_";
    public static final String NETWORK_TYPE_MOBILE_PREFIX = "mobile_";
    public static final String NETWORK_TYPE_NO_CONNECT = "";

    private static final String NETWORK_TYPE_OTHER = "other";

    public static final String OPERATOR_MOBILE = "mobile";
    public static final String OPERATOR_UNICOM = "unicom";
    public static final String OPERATOR_TELECOM = "telecom";
    /**
     * Equals the value syncNetworkType stores for a cellular connection whose operator cannot be
     * read.
     */
    public static final String OPERATOR_CELLPHONE = NETWORK_TYPE_MOBILE_PREFIX + "cellphone";

    private static final Random sRandomNetworkType = new Random();
    /**
     * Volatile so a sync on one thread is seen by readers on others; both fields are written only
     * by syncNetworkType.
     */
    private static volatile String strNetworkType = "";
    private static volatile boolean is2GNetwork = false;

    public static String getNetworkType()
    {
        return strNetworkType;
    }

    public static String getOperator(Context context)
    {
        // Returns null without a context, but an empty string when the telephony service or its
        // operator code is unavailable; syncNetworkType treats both as unknown through
        // TextUtils.isEmpty.
        if (context == null)
        {
            return null;
        }
        String operatorString = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            String operator = SensitiveWrapper.getNetworkOperator(tm,
                    "com/netease/httpdns/util/NetworkUtil.class:getOperator:(Landroid/content/Context;)Ljava/lang/String;");
            if (operator == null)
            {
                return "";
            }
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
            {
                // 中国移动
                operatorString = OPERATOR_MOBILE;
            } else if (operator.equals("46001"))
            {
                // 中国联通
                operatorString = OPERATOR_UNICOM;
            } else if (operator.equals("46003"))
            {
                // 中国电信
                operatorString = OPERATOR_TELECOM;
            }
            else {
                // Codes outside the listed ones are returned unchanged, so the network type can
                // end up as "mobile_" plus a raw numeric code.
                operatorString = operator;
            }
        }
        else {
            operatorString = "";
        }
        return operatorString;
    }

    public static boolean isWeakNetwork()
    {
        // True when the last sync saw a 2G subtype or found no usable connection.
        return is2GNetwork || TextUtils.equals(strNetworkType, NETWORK_TYPE_NO_CONNECT);
    }

    @SuppressLint("MissingPermission")
    public static void syncNetworkType(Context context)
    {
        DNSLog.i("[" + TAG + "] syncNetworkType");
        try
        {
            String tempNetworktype = NETWORK_TYPE_NO_CONNECT;
            // Until this sync finishes, and for good if it throws, the cached type is a random
            // number string that matches no prefix constant and is not NETWORK_TYPE_NO_CONNECT, so
            // isWeakNetwork reports false meanwhile since is2GNetwork is also reset next.
            strNetworkType = String.valueOf(sRandomNetworkType.nextInt());
            is2GNetwork = false;
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = null;
            if (connManager != null) {
                activeNet = SensitiveWrapper.getActiveNetworkInfo(connManager,
                        "com/netease/httpdns/util/NetworkUtil.class:syncNetworkType:(Landroid/content/Context;)V");
            }
            // Only an available and connected network changes the result; otherwise, and for
            // connection types other than Wi-Fi and cellular, the type stays
            // NETWORK_TYPE_NO_CONNECT.
            if (activeNet != null && activeNet.isAvailable() && activeNet.isConnected())
            {
                if (activeNet.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    tempNetworktype = NETWORK_TYPE_WIFI_PREFIX + "unknown";
                }
                else if (activeNet.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    tempNetworktype = NETWORK_TYPE_MOBILE_PREFIX + "cellphone";

                    String operator = getOperator(context);
                    if (!TextUtils.isEmpty(operator))
                    {
                        tempNetworktype = NETWORK_TYPE_MOBILE_PREFIX + operator;
                    }

                    // The subtype is checked only for cellular links; the listed subtypes set the
                    // 2G flag that isWeakNetwork reads.
                    int networktype = activeNet.getSubtype();
                    switch (networktype)
                    {
                    // 2G 网络
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        is2GNetwork = true;
                        break;
                    default:
                        break;
                    }
                }
            }
            // The final value is published in one write after all checks, so readers never see a
            // partly built string.
            strNetworkType = tempNetworktype;
        }
        catch (Throwable t)
        {
            // Any failure, including a null context, is logged and leaves the random value from
            // the start of this sync in place.
            ErrorLog.LOG.logError("[" + TAG + "]");
        }
    }
}
