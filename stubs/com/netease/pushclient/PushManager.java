// Stand-in for the NetEase push SDK (com.netease.pushclient): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.pushclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String error);
    }

    private static Context appContext;
    private static boolean sound = true;
    private static boolean vibrate = true;

    private PushManager() {
    }

    /** Initialises the client: a device id is made once and kept; the callback hears success. */
    public static void init(Context context, final PushManagerCallback callback) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getDevId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onInitSuccess();
            }
        });
    }

    /** Starts the push service: none runs here, so nothing more happens. */
    public static void startService() {
    }

    public static void enableSound(boolean on) {
        sound = on;
    }

    public static void enableVibrate(boolean on) {
        vibrate = on;
    }

    /** The device id the push service knows this device by; "" before init. */
    public static synchronized String getDevId() {
        if (appContext == null) return "";
        android.content.SharedPreferences prefs = appContext.getSharedPreferences("ngpush_setting", Context.MODE_PRIVATE);
        String id = prefs.getString("dev_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("dev_id", id).apply();
        }
        return id;
    }

    public static void clearContext() {
        appContext = null;
    }
}
