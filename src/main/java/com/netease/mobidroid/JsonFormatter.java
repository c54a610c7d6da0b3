/*
 * Turns tracker data into newline-terminated JSON text and converts between string maps and JSON.
 * The head, activation and client-info builders start from the shared device object, so those
 * lines carry the app key, SDK, device and app-version fields. Session and event lines carry only
 * their own fields plus sessionUuid, which ties them to a session. Every builder catches
 * JSONException, logs it and returns an empty string, so a caller gets either one complete line or
 * nothing. The map helpers write into a caller-owned map and return without touching it on null
 * input.
 */
package com.netease.mobidroid;

import android.content.Context;

import com.netease.mobidroid.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON lines the tracker stores and uploads: one object per line, a head line first,
 * then the events.
 */
public class JsonFormatter {
    private static final String TAG = "DA.JsonFormatter";

    /**
     * Holds the fields shared by the head, activation and client-info lines. isDebug is added only
     * in debug mode; otherwise the key is absent rather than "0". The app version comes from the
     * DAConfig singleton, not from a parameter.
     */
    private static JSONObject device(Context context, String appKey) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appKey", appKey);
        json.put("sdkType", DeviceInfo.getSdkPlatform());
        json.put("sdkVersion", DeviceInfo.getSdkVersion());
        json.put("deviceUdid", DeviceInfo.getDeviceId(context));
        json.put("deviceModel", DeviceInfo.getModel());
        json.put("deviceOs", DeviceInfo.getOsName());
        json.put("deviceOsVersion", DeviceInfo.getOsVersion());
        json.put("devicePlatform", DeviceInfo.getDeviceType(context));
        json.put("appVersion", DAConfig.getInstance().getAppVersion());
        if (DAConfig.getInstance().isDebugMode()) {
            json.put("isDebug", "1");
        }
        return json;
    }

    /**
     * JSONObject.toString() gives compact output and escapes any newline inside a string, so the
     * added "\n" is the only line break and each object fills exactly one line.
     */
    private static String line(JSONObject json) {
        return json.toString() + "\n";
    }

    /**
     * The uploadNum, persistedTime and sendTime values are passed through unchanged. Network type,
     * carrier and screen are read from the device when the head is built.
     */
    public static String buildUploadHeaderJson(long uploadNum, long persistedTime, long sendTime, String appKey,
                                               String appChannel, String appSecret, String channel, Context context) {
        try {
            JSONObject json = device(context, appKey);
            json.put("dataType", "head");
            json.put("uploadNum", uploadNum);
            json.put("persistedTime", persistedTime);
            json.put("sendTime", sendTime);
            json.put("appChannel", appChannel);
            json.put("appSecret", appSecret);
            json.put("channel", channel);
            json.put("networkType", DeviceInfo.getNetworkType(context));
            json.put("carrier", DeviceInfo.getCarrier(context));
            json.put("screen", DeviceInfo.getScreenResolution(context));
            return line(json);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "head", e);
            return "";
        }
    }

    /**
     * The activation line stamps occurTime with the current clock here, while the session and
     * event builders take their time from the caller.
     */
    public static String buildActivateJson(Context context, String appKey, String appChannel, String appSecret,
                                           String sessionUuid) {
        try {
            JSONObject json = device(context, appKey);
            json.put("dataType", "ie");
            json.put("eventId", "da_activate");
            json.put("appChannel", appChannel);
            json.put("appSecret", appSecret);
            json.put("sessionUuid", sessionUuid);
            json.put("occurTime", System.currentTimeMillis());
            return line(json);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "activate", e);
            return "";
        }
    }

    /**
     * Typed "pgbegin", this line adds manufacturer, language and country to the device fields and
     * carries no session id or time.
     */
    public static String buildClientInfoJson(Context context, String appKey, String appChannel, String appSecret) {
        try {
            JSONObject json = device(context, appKey);
            json.put("dataType", "pgbegin");
            json.put("appChannel", appChannel);
            json.put("appSecret", appSecret);
            json.put("manufacturer", DeviceInfo.getManufacturer());
            json.put("language", DeviceInfo.getLanguage());
            json.put("country", DeviceInfo.getCountry());
            return line(json);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "client", e);
            return "";
        }
    }

    public static String buildSessionStartJson(String sessionUuid, String userId, long startTime, long sessionNum,
                                               long interval, double latitude, double longitude,
                                               Map<String, String> attributes) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataType", "ie");
            json.put("eventId", "da_session_start");
            json.put("sessionUuid", sessionUuid);
            // In org.json, put with a null value removes the key, so a null userId leaves userId
            // out of the line instead of writing null.
            json.put("userId", userId);
            json.put("occurTime", startTime);
            json.put("sessionNum", sessionNum);
            json.put("interval", interval);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            // A null attributes map is written as an empty object, so the attributes key is always
            // present.
            json.put("attributes", new JSONObject(attributes == null ? new java.util.HashMap<String, String>() : attributes));
            return line(json);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "session start", e);
            return "";
        }
    }

    public static String buildSessionEndJson(String sessionUuid, long startTime, long stopTime, String userId,
                                             double latitude, double longitude) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataType", "ie");
            json.put("eventId", "da_session_close");
            json.put("sessionUuid", sessionUuid);
            json.put("userId", userId);
            json.put("occurTime", stopTime);
            // Session length in milliseconds: start 1000 and stop 61000 give a costTime of 60000.
            json.put("costTime", stopTime - startTime);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            return line(json);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "session end", e);
            return "";
        }
    }

    /**
     * One builder serves both app events and the tracker's own, with dataType chosen by the
     * caller. Category and label drop out when null, for the same reason as userId.
     */
    public static String buildEventJson(String dataType, String eventId, String sessionUuid, long occurTime,
                                        int costTime, String userId, double latitude, double longitude,
                                        String category, String label, Map<String, String> attributes) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataType", dataType);
            json.put("eventId", eventId);
            json.put("sessionUuid", sessionUuid);
            json.put("occurTime", occurTime);
            json.put("costTime", costTime);
            json.put("userId", userId);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("category", category);
            json.put("label", label);
            json.put("attributes", new JSONObject(attributes == null ? new java.util.HashMap<String, String>() : attributes));
            return line(json);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "event", e);
            return "";
        }
    }

    /**
     * Returns the attributes as JSON text with no trailing newline, for storing rather than as a
     * line; null gives "{}".
     */
    public static String buildAttributesJson(Map<String, String> attributes) {
        return new JSONObject(attributes == null ? new java.util.HashMap<String, String>() : attributes).toString();
    }

    /**
     * Copies from into to; existing keys of to are replaced only when override is true.
     */
    public static void copyStringMap(Map<String, String> from, Map<String, String> to, boolean override) {
        if (from == null || to == null) {
            return;
        }
        for (Map.Entry<String, String> entry : from.entrySet()) {
            // With override false the target wins: from {a=1,b=2} into {a=9} gives {a=9,b=2}. With
            // override true it gives {a=1,b=2}.
            if (override || !to.containsKey(entry.getKey())) {
                to.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static void copyObjectMap(Map<String, String> from, Map<String, Object> to, boolean override) {
        if (from == null || to == null) {
            return;
        }
        for (Map.Entry<String, String> entry : from.entrySet()) {
            if (override || !to.containsKey(entry.getKey())) {
                to.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Stores every value as a string and overwrites keys already in the map; numbers and nested
     * objects or arrays become their text, so {"n":5} gives n="5".
     */
    public static void parseJsonToStringMap(String json, Map<String, String> to) {
        if (json == null || json.length() == 0 || to == null) {
            return;
        }
        try {
            // Parsing finishes before any put, so malformed or non-object text only logs and
            // leaves the map as it was.
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                to.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "parse", e);
        }
    }

    public static void parseJsonToObjectMap(String json, Map<String, Object> to) {
        if (json == null || json.length() == 0 || to == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt keeps org.json types: nested values stay JSONObject or JSONArray, and a JSON
                // null becomes JSONObject.NULL, not a Java null.
                to.put(key, object.opt(key));
            }
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "parse", e);
        }
    }
}
