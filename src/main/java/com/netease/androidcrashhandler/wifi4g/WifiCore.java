/*
 * Looks up the active network through the system ConnectivityManager, using the context InitProxy
 * holds, and answers two questions: whether it is connected and whether it is a mobile network.
 * Both answers are false when no context has been set or no network is active.
 */
package com.netease.androidcrashhandler.wifi4g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.androidcrashhandler.init.InitProxy;

/**
 * Whether a network is up and whether it is a mobile one, for the wifi-only upload rule.
 */
public class WifiCore {
    private static final WifiCore INSTANCE = new WifiCore();

    public static WifiCore getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        Context context = InitProxy.getInstance().getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        // Checks only the type, not whether the connection is up.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
