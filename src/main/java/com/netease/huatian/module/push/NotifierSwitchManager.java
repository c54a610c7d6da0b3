/*
 * Keeps the user's push-notification switches and quiet hours in the "client_preferences"
 * SharedPreferences and keeps them in step with the server's push-switch setting endpoint. Locally
 * each switch is a boolean where true means enabled, while the server uses the string or int "0"
 * for enabled and "1" for disabled. Quiet hours are two ints where -1 means off. The first
 * syncFromServer call uploads whatever the user had set locally and fills only the gaps from the
 * server. Later syncs overwrite local values with the server's. setSwitch and setQuietHours write
 * locally only after the server accepts the change.
 */
package com.netease.huatian.module.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知开关
 */

public class NotifierSwitchManager {
    /**
     * Kept only in source, and allowed only on parameters and fields; it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface NotifierSwitch {
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NotifierSwitchManager instance;
    private SharedPreferences preferences;

    private NotifierSwitchManager(Context context) {
        // Every instance method reads and writes this single preferences file, including the
        // back-up flag "local_to_server_back_up".
        preferences = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Maps local preference keys to the server's parameter names; keys missing from it map to
     * null, so setSwitch must only be passed keys listed here.
     */
    private static final Map<String, String> serverKeyMap = new HashMap<String, String>() {{
        put("settings_message_enabled", "messagePushSwitch");
        put("settings_praised_enabled", "praisedPushSwitch");
        put("settings_followded_enabled", "followedPushSwitch");
        put("settings_trend_enabled", "followeeTrendPushSwitch");
        put("settings_driftbottle_enabled", "driftBottleRemindSwitch");
        put("settings_visit_enabled", "visitedPushSwitch");
        put("settings_quiet_start", "muteStartTime");
        put("settings_quiet_end", "muteEndTime");
        put("settings_custom_push_switch", "customPushSwitch");
    }};

    /**
     * Only the Context from the very first call is used; later callers get the same instance and
     * their Context is ignored.
     */
    public static NotifierSwitchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NotifierSwitchManager.class) {
                if (instance == null) {
                    instance = new NotifierSwitchManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 首先把本地开关设置同步到服务端
     */
    private void backUpLocalSettings(JSONUserPageInfo pageInfo) {
        NetApi netApi = new NetApi<JSONBase>() {
            @Override
            protected void onSuccess(JSONBase base) {

            }

            @Override
            protected boolean onError(NetException e) {
                // Clearing the flag on failure makes the next syncFromServer attempt the back-up
                // again instead of overwriting local settings with server values.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("local_to_server_back_up", false);
                editor.apply();
                return true;
            }
        };
        netApi.setUrl(ApiUrls.PUSH_SWITCH_SETTING);
        SharedPreferences.Editor editor = preferences.edit();
        migrateSwitch("settings_message_enabled", pageInfo.messagePushSwitch, netApi, editor);
        migrateSwitch("settings_praised_enabled", pageInfo.praisedPushSwitch, netApi, editor);
        migrateSwitch("settings_followded_enabled", pageInfo.followedPushSwitch, netApi, editor);
        migrateSwitch("settings_trend_enabled", pageInfo.followeeTrendPushSwitch, netApi, editor);
        migrateSwitch("settings_visit_enabled", pageInfo.visitedPushSwitch, netApi, editor);

        // If quiet hours were never toggled locally, the server's mute times are adopted and
        // nothing about them is sent. Integer.valueOf throws NumberFormatException if either
        // string is null or not a decimal integer.
        if (!preferences.contains("SETTINGS_QUIET_ENABLED")) {
            int muteStartTime = Integer.valueOf(pageInfo.muteStartTime);
            int muteEndTime = Integer.valueOf(pageInfo.muteEndTime);
            editor.putInt("settings_quiet_start", muteStartTime);
            editor.putInt("settings_quiet_end", muteEndTime);
        } else {
            // Quiet hours explicitly turned off locally are sent as -1/-1, the same "off" marker
            // that isQuietHoursValid checks for.
            if (!preferences.getBoolean("SETTINGS_QUIET_ENABLED", true)) {
                netApi.addParam(serverKeyMap.get("settings_quiet_start"), -1);
                netApi.addParam(serverKeyMap.get("settings_quiet_end"), -1);
            } else {
                int startTime = PrefHelper.getInt2("settings_quiet_start", -1);
                int endTime = PrefHelper.getInt2("settings_quiet_end", -1);
                editor.putInt("settings_quiet_start", startTime);
                editor.putInt("settings_quiet_end", endTime);
                netApi.addParam(serverKeyMap.get("settings_quiet_start"), startTime);
                netApi.addParam(serverKeyMap.get("settings_quiet_end"), endTime);
            }
        }
        // Local writes are applied before the request is even sent, so they do not depend on
        // whether the upload succeeds.
        editor.apply();
        Net.executeInBackground(netApi);
    }

    /**
     * Local wins when present. For example, a stored true is sent as 0 (enabled) and a stored
     * false as 1. When the key is absent, the server status is stored instead, so "0" becomes true
     * and "1" or null becomes false.
     */
    private void migrateSwitch(String localKey, String status, NetApi api, SharedPreferences.Editor editor) {
        if (preferences.contains(localKey)) {
            int serverEnabled = preferences.getBoolean(localKey, true) ? Integer.valueOf("0") : Integer.valueOf("1");
            api.addParam(serverKeyMap.get(localKey), serverEnabled);
        } else {
            editor.putBoolean(localKey, TextUtils.equals(status, "0"));
        }
    }

    /**
     * Reads only the cached local value; it never contacts the server.
     */
    public boolean getSwitch(final String type, boolean defaultValue) {
        return preferences.getBoolean(type, defaultValue);
    }

    public int[] getQuietHours() {
        // Returns {-1, -1} when quiet hours were never stored.
        int startTime = preferences.getInt("settings_quiet_start", -1);
        int endTime = preferences.getInt("settings_quiet_end", -1);
        return new int[]{startTime, endTime};
    }

    /**
     * 开启了勿扰时间并且勿扰时间有效
     */
    public boolean isQuietHoursValid(int[] quietHours) {
        // For example, {22, 7} passes, while null, a one-element array, or any -1 entry (the "off"
        // marker) fails.
        return quietHours != null
                && quietHours.length == 2 &&
                quietHours[0] != -1 && quietHours[1] != -1;
    }

    /**
     * onSuccess receives the new effective state, and onError receives the network error code and
     * the server's message.
     */
    public interface Callback {
        void onSuccess(boolean aBoolean);

        void onError(int i, String string);
    }

    /**
     * Inverts the local boolean into the server convention, so enabled=true sends 0 and false
     * sends 1. The preference is only updated in onSuccess, so on failure getSwitch still returns
     * the old value.
     */
    public void setSwitch(final String key, final boolean enabled, final Callback listener) {
        final String trueValue = "0";
        final String falseValue = "1";
        int value = Integer.valueOf(enabled ? trueValue : falseValue);
        NetApi<JSONBase> netApi = new NetApi<JSONBase>() {
            @Override
            protected void onSuccess(JSONBase base) {
                preferences.edit().putBoolean(key, enabled).apply();
                if (listener != null) {
                    listener.onSuccess(enabled);
                }
            }

            @Override
            protected boolean onError(NetException e) {
                if (listener != null) {
                    listener.onError(e.getCode(), e.getApiErrorMessage());
                }
                // Returning true appears to tell NetApi the error has been handled here.
                return true;
            }
        };
        netApi.addParam(serverKeyMap.get(key), value);
        netApi.setUrl(ApiUrls.PUSH_SWITCH_SETTING);
        Net.executeInBackground(netApi);
    }

    /**
     * Does nothing, and never calls the listener, unless hours has exactly two entries.
     */
    public void setQuietHours(final int[] hours, final Callback listener) {
        if (hours != null && hours.length == 2) {
            NetApi<JSONBase> netApi = new NetApi<JSONBase>() {
                @Override
                protected void onSuccess(JSONBase base) {
                    preferences.edit().putInt("settings_quiet_start", hours[0]).apply();
                    preferences.edit().putInt("settings_quiet_end", hours[1]).apply();
                    if (listener != null) {
                        // Passing {-1, -1} turns quiet hours off, so the listener receives false.
                        // Any pair without -1 reports true.
                        listener.onSuccess(isQuietHoursValid(hours));
                    }
                }

                @Override
                protected boolean onError(NetException e) {
                    if (listener != null) {
                        listener.onError(e.getCode(), e.getApiErrorMessage());
                    }
                    return true;
                }
            };
            netApi.addParam(serverKeyMap.get("settings_quiet_start"), hours[0]);
            netApi.addParam(serverKeyMap.get("settings_quiet_end"), hours[1]);
            netApi.setUrl(ApiUrls.PUSH_SWITCH_SETTING);
            Net.executeInBackground(netApi);
        }
    }

    /**
     * Synchronized so two concurrent syncs cannot both see the back-up flag as unset and start two
     * back-ups.
     */
    public synchronized void syncFromServer(JSONUserPageInfo userPageInfo) {
        if (userPageInfo != null) {
            if (!preferences.getBoolean("local_to_server_back_up", false)) {
                SharedPreferences.Editor editor = preferences.edit();
                // The flag is set before the upload starts, and backUpLocalSettings clears it
                // again if the request fails.
                editor.putBoolean("local_to_server_back_up", true);
                editor.apply();
                backUpLocalSettings(userPageInfo);
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                // Each server string maps to true only when it equals "0". Quiet-hour strings must
                // parse as ints or Integer.valueOf throws.
                editor.putBoolean("settings_message_enabled", TextUtils.equals(userPageInfo.messagePushSwitch, "0"));
                editor.putBoolean("settings_praised_enabled", TextUtils.equals(userPageInfo.praisedPushSwitch, "0"));
                editor.putBoolean("settings_followded_enabled", TextUtils.equals(userPageInfo.followedPushSwitch, "0"));
                editor.putBoolean("settings_trend_enabled", TextUtils.equals(userPageInfo.followeeTrendPushSwitch, "0"));
                editor.putBoolean("settings_driftbottle_enabled", TextUtils.equals(userPageInfo.driftBottleRemindSwitch, "0"));
                editor.putBoolean("settings_visit_enabled", TextUtils.equals(userPageInfo.visitedPushSwitch, "0"));
                int startTime = Integer.valueOf(userPageInfo.muteStartTime);
                int endTime = Integer.valueOf(userPageInfo.muteEndTime);
                editor.putInt("settings_quiet_start", startTime);
                editor.putInt("settings_quiet_end", endTime);
                editor.apply();
            }
        }
    }

}
