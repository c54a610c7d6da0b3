package com.netease.huatian.common.utils.base;

import java.util.Map;

/**
 * Typed reads from the maps the data APIs return (values as parsed from JSON: String, Integer,
 * Long, Double, Boolean, JSONObject ...). A null map, a missing key or a value of another kind
 * gives the default.
 */
public final class HashMapUtils {

    private HashMapUtils() {
    }

    public static Object getObject(Map<?, ?> map, String key) {
        return getObject(map, key, null);
    }

    public static Object getObject(Map<?, ?> map, String key, Object def) {
        if (map == null || key == null) {
            return def;
        }
        Object value = map.get(key);
        return value == null ? def : value;
    }

    /** The value as text (a number as its text); null when missing. */
    public static String getString(Map<?, ?> map, String key) {
        return getString(map, key, null);
    }

    public static String getString(Map<?, ?> map, String key, String def) {
        Object value = getObject(map, key);
        return value == null ? def : String.valueOf(value);
    }

    public static int getInt(Map<?, ?> map, String key, int def) {
        Object value = getObject(map, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return NumberUtils.parseInt((String) value, def);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return def;
    }

    public static long getLong(Map<?, ?> map, String key, long def) {
        Object value = getObject(map, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            return NumberUtils.parseLong((String) value, def);
        }
        return def;
    }

    /** A Boolean, the texts "true"/"false", or a number (non-zero is true). */
    public static boolean getBoolean(Map<?, ?> map, String key, boolean def) {
        Object value = getObject(map, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            return NumberUtils.parseInt(s, def ? 1 : 0) != 0;
        }
        return def;
    }

    @SuppressWarnings("unchecked")
    public static void putString(Map<String, ?> map, String key, String value) {
        if (map != null && key != null) {
            ((Map<String, Object>) map).put(key, value);
        }
    }
}
