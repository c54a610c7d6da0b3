// Stand-in for the NetEase push SDK (com.netease.pushclient): the client keeps its device id and, once the
// service is started, fetches the device's pushes from the push service at the address in the system property
// huatian.push.server (default http://127.0.0.1:8088/push; the stub server serves it) and hands each to the
// app's receiver as the SDK does: a broadcast of PushClientReceiver.ACTION_MESSAGE with the message's JSON.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public final class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String error);
    }

    private static Context appContext;
    private static Thread service;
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

    /** Starts the push service: one thread asks the push service for this device's pushes. */
    public static synchronized void startService() {
        if (service != null || appContext == null) return;
        service = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        poll();
                    } catch (Exception e) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "push-client");
        service.setDaemon(true);
        service.start();
    }

    private static void poll() throws Exception {
        Context context = appContext;
        if (context == null) {
            Thread.sleep(2000);
            return;
        }
        String server = System.getProperty("huatian.push.server", "http://127.0.0.1:8088/push");
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/poll?devId=" + URLEncoder.encode(getDevId(), "UTF-8")).openConnection();
        c.setReadTimeout(30000);
        String body;
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            body = out.toString("UTF-8");
        }
        JSONArray messages = new JSONObject(body).optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            context.sendBroadcast(new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                    .putExtra("message", messages.getJSONObject(i).toString()));
        }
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
