/*
 * Works out a label for the current network and tells listeners when that label changes.
 * syncNetworkType reads the active network through SensitiveWrapper and builds a label such as
 * wifi_<ssid>, wifi_unknown, mobile_<operator> or mobile_cellphone, or an empty string when no
 * connection is usable. updateNetworkType drops a label equal to the last one; otherwise it queues
 * a task on a single-thread executor that calls each listener in turn. The static
 * currentNetworkType is shared by all instances and is also written by a delayed main-thread retry
 * of the SSID lookup.
 */
package com.netease.triton.modules.netmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.android.extension.func.NFunc1R;
import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.triton.util.TritonShared;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetInformationManager {
    /**
     * Static and volatile, so one value is shared by all instances and is visible both to the
     * calling thread and to the main thread that may rewrite it.
     */
    private static volatile String currentNetworkType = "";
    /**
     * Last label passed on to listeners. It starts empty, so a first empty label (no usable
     * connection) counts as unchanged and is not announced.
     */
    private String lastNetworkType = "";

    private Context context;
    /**
     * A single thread, so notifications run one at a time, off the caller's thread, in the order
     * the labels changed.
     */
    private final ExecutorService executor;
    private List<NetStatusChangeListener> listeners = new ArrayList<>();
    /**
     * Each runnable is bound to one label, so a queued notification delivers the label as it was
     * when queued, even if later changes follow.
     */
    private NFunc1R<String, Runnable> notifyRunnableFactory = new NFunc1R<String, Runnable>() {
        @Override
        public Runnable call(final String networkType) {
            return new Runnable() {
                @Override
                public void run() {
                    for (NetStatusChangeListener listener : listeners) {
                        listener.onNetworkTypeChanged(networkType);
                    }
                }
            };
        }
    };
    private static final Random random = new Random();

    public NetInformationManager(Context context) {
        this.executor = Executors.newSingleThreadExecutor();
        this.context = context;
    }

    private void updateNetworkType(String networkType) {
        // A null label never equals the stored one, so it is always passed on; any other label is
        // skipped when it matches the last one.
        if (networkType != null && networkType.equals(lastNetworkType)) {
            return;
        }

        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[NetInformationManager]networkType : " + networkType + "  preNetworkType : " + lastNetworkType);
        }
        lastNetworkType = networkType;
        executor.execute(notifyRunnableFactory.call(networkType));
    }

    /**
     * Returns null when there is no context, no WifiManager, or the connection-info call throws or
     * returns null; otherwise returns what SensitiveWrapper reports as the SSID.
     */
    private String getWifiSsid() {
        if (context == null) {
            return null;
        }

        WifiInfo wifiInfo = null;
        String SSID = null;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                wifiInfo = SensitiveWrapper.getConnectionInfo(wifiManager, "com/netease/triton/modules/netmonitor/NetInformationManager.class:getWifiSSID:()Ljava/lang/String;");
            } catch (Exception e) {
                wifiInfo = null;
            }
        }

        if (wifiInfo != null) {
            SSID = SensitiveWrapper.getSsid(wifiInfo, "com/netease/triton/modules/netmonitor/NetInformationManager.class:getWifiSSID:()Ljava/lang/String;");
        }

        return SSID;
    }

    public void addListener(NetStatusChangeListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Returns null without a context. Returns an empty string both when there is no
     * TelephonyManager and when the SIM operator lookup yields null.
     */
    public String getOperatorName() {
        if (context == null) {
            return null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneType = "";
        if (telephonyManager != null) {
            mPhoneType = SensitiveWrapper.getSimOperator(telephonyManager,
                    "com/netease/triton/modules/netmonitor/NetInformationManager.class:getOperator:()Ljava/lang/String;");
            if (mPhoneType == null) {
                return "";
            }
        }

        return mPhoneType;
    }

    public void syncNetworkType() {
        try {
            String networkType = "";
            currentNetworkType = String.valueOf(random.nextInt());
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = null;
            if (connectivityManager != null) {
                netInfo = SensitiveWrapper.getActiveNetworkInfo(connectivityManager,
                        "com/netease/triton/modules/netmonitor/NetInformationManager.class:syncNetworkType:()V");
            }
            // Only an available and connected network gets a label; otherwise networkType stays
            // empty.
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    String ssid = getWifiSsid();
                    if (!TextUtils.isEmpty(ssid)) {
                        networkType = "wifi_" + ssid;
                    } else {
                        // With no SSID yet, wifi_unknown is reported now and the lookup is retried
                        // on the main thread after 500 ms. The retry only writes
                        // currentNetworkType and does not notify listeners.
                        networkType = "wifi_unknown";
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String s = getWifiSsid();
                                if (s != null) {
                                    currentNetworkType = "wifi_" + s;
                                } else {
                                    currentNetworkType = "wifi_unknown";
                                }
                            }
                        }, 500);
                    }
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The label falls back to mobile_cellphone when the operator is null or empty;
                    // an operator "12345" gives mobile_12345. Connection types other than wifi and
                    // mobile keep the empty label.
                    networkType = "mobile_cellphone";
                    String operator = getOperatorName();
                    if (!TextUtils.isEmpty(operator)) {
                        networkType = "mobile_" + operator;
                    }
                }
            }

            currentNetworkType = networkType;
            updateNetworkType(currentNetworkType);
        } catch (Throwable e) {
            TritonShared.logger.logError("[NetInformationManager]syncNetworkType error: " + e.getMessage());
        }
    }
}
