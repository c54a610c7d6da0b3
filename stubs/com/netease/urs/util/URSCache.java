// Stand-in for the old NetEase URS auth client (com.netease.urs.util): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.util;

import android.content.Context;
import android.content.SharedPreferences;

public class URSCache {
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USER_ID = "id";
    public static final String KEY_ID2 = "id2";
    public static final String KEY_TOKEN = "token";

    public URSCache(Context context) {
        ContextManager.getInstance().init(context);
    }

    private static SharedPreferences prefs() {
        Context c = ContextManager.getInstance().getContext();
        if (c == null) throw new IllegalStateException("URSAuth.init first");
        return c.getSharedPreferences("urs_cache", Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getUserId() {
        return get(KEY_USER_ID);
    }

    public static String getToken() {
        return get(KEY_TOKEN);
    }

    /** Forgets the token. */
    public static void clearSession() {
        prefs().edit().remove(KEY_TOKEN).apply();
    }

    /** Forgets the device registration (id, id2) and the token. */
    public static void clearLoginState() {
        prefs().edit().remove(KEY_USER_ID).remove(KEY_ID2).remove(KEY_TOKEN).apply();
    }
}
