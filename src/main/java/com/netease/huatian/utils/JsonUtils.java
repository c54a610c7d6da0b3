/*
 * Null-tolerant helpers for reading and writing org.json values. Each reader falls back to a
 * default, an empty string or null instead of throwing when the object, array or input text is
 * missing or malformed. The *Safe readers take the default from the string form of any object and
 * then let the JSON value override it. optTypedValue picks one of those readers by the runtime
 * type of the default, and fillMap runs it over parallel arrays of keys and defaults. No state is
 * shared between calls.
 */
package com.netease.huatian.utils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.string.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The default is read through Boolean.parseBoolean, so only the text "true" (in any case)
     * gives true. For example, "yes" or a null default ("null") both start as false. optBoolean
     * then overrides that value when the key holds a boolean or the string "true" or "false".
     */
    public static boolean optBooleanSafe(JSONObject object, String name,
            Object defValue) {
        boolean ret = false;

        try {
            ret = Boolean.parseBoolean(String.valueOf(defValue));
            if (object != null) {
                ret = object.optBoolean(name, ret);
            }
        } catch (Exception e) {
            ret = false;
            L.logException(e);
        }

        return ret;
    }

    /**
     * Parsing the default runs before the lookup. A default that cannot parse, such as "abc" or
     * null, throws, and the catch returns 0 without ever reading the key.
     */
    public static double optDoubleSafe(JSONObject object, String name,
            Object defValue) {
        double ret = 0;

        try {
            ret = Double.parseDouble(String.valueOf(defValue));
            if (object != null) {
                ret = object.optDouble(name, ret);
            }
        } catch (Exception e) {
            ret = 0;
            L.logException(e);
        }

        return ret;
    }

    /**
     * Returns null for a null object, a null key array, a null default array or zero keys.
     * Otherwise it fills the given map, or a new one, and returns it. Only as many pairs as the
     * shorter array holds are read, so 3 keys with 2 defaults fill only the first two keys.
     * Entries already in the map stay unless a key repeats.
     */
    public static HashMap<String, Object> fillMap(JSONObject object,
            HashMap<String, Object> map, String[] keys, Object[] defValues) {
        if (object == null || keys == null || defValues == null) {
            return null;
        }

        if (keys.length == 0) {
            return null;
        }

        if (map == null) {
            map = new HashMap<String, Object>();
        }

        int count = keys.length < defValues.length ? keys.length
                : defValues.length;

        for (int i = 0; i < count; ++i) {
            if (i >= keys.length || i >= defValues.length)
                break;
            String name = keys[i];
            Object defValue = defValues[i];
            map.put(name, optTypedValue(object, name, defValue));
        }

        return map;
    }

    public static int optInt(JSONObject object, String name, int defaultValue) {
        return object != null ? object.optInt(name, defaultValue)
                : defaultValue;
    }

    /**
     * The default must parse as an int. For example, 12 or "12" works, but 12.5 gives "12.5",
     * which throws, so the result is 0 and the JSON key is not consulted.
     */
    public static int optIntSafe(JSONObject object, String name,
            Object defValue) {
        int ret;
        try {
            ret = Integer.parseInt(String.valueOf(defValue));
            if (object != null) {
                ret = object.optInt(name, ret);
            }
        } catch (Exception e) {
            ret = 0;
            L.logException(e);
        }

        return ret;
    }

    public static JSONArray optJSONArray(JSONObject object, String name) {
        if (object == null) {
            return null;
        }
        return object.optJSONArray(name);
    }

    /**
     * Blank input returns null without logging. Text that is not a valid JSON object is logged and
     * also yields null.
     */
    public static JSONObject toJSONObject(String json) {
        JSONObject ret = null;
        try {
            if (!Utils.isBlank(json)) {
                ret = new JSONObject(json);
            }
        } catch (Exception e) {
            L.logException(e);
            ret = null;
        }

        return ret;
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int position) {
        if (array == null) {
            return null;
        }
        return array.optJSONObject(position);
    }

    public static JSONObject getJSONObject(JSONObject object, String name) {
        if (object == null) {
            return null;
        }
        return object.optJSONObject(name);
    }

    public static long optLong(JSONObject object, String name, long defaultValue) {
        return object != null ? object.optLong(name, defaultValue)
                : defaultValue;
    }

    /**
     * Same pattern as optIntSafe: a default such as 1.5, whose string form is not a long, makes
     * the result 0 regardless of the key.
     */
    public static long optLongSafe(JSONObject object, String name,
            Object defValue) {
        long ret;
        try {
            ret = Long.parseLong(String.valueOf(defValue));
            if (object != null) {
                ret = object.optLong(name, ret);
            }
        } catch (Exception e) {
            ret = 0;
            L.logException(e);
        }

        return ret;
    }

    /**
     * The result keeps the type of the default: an Integer default yields a boxed Integer, and so
     * on. A default of any other type, including null or a Float, is returned unchanged and the
     * object is never read.
     */
    public static Object optTypedValue(JSONObject object, String name,
            Object defValue) {
        Object value = defValue;

        if (defValue instanceof String) {
            value = optUnescapedString(object, name, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = optIntSafe(object, name, defValue);
        } else if (defValue instanceof Long) {
            value = optLongSafe(object, name, defValue);
        } else if (defValue instanceof Double) {
            value = optDoubleSafe(object, name, defValue);
        } else if (defValue instanceof Boolean) {
            value = optBooleanSafe(object, name, defValue);
        }

        return value;
    }

    /**
     * Gives "" for a null array or a missing index. optString turns non-string entries into their
     * string form.
     */
    public static String getStringAt(JSONArray array, int idx) {
        if (array == null) {
            return "";
        }
        return array.optString(idx, "");
    }

    /**
     * Every &quot; becomes a double quote, in the default as well as in the stored value.
     */
    public static String optUnescapedString(JSONObject object, String name,
            String defValue) {
        String ret = defValue;
        if (object != null) {
            ret = object.optString(name, defValue);
        }

        return StringUtils.replace(ret, "&quot;", "\"");
    }

    /**
     * StringUtils.toPlainString runs after the &quot; replacement, so it sees real double quotes.
     */
    public static String optPlainString(JSONObject object, String name,
            String defValue) {
        return StringUtils.toPlainString(
                optUnescapedString(object, name, defValue));
    }

    public static void putBoolean(JSONObject object, String name, boolean value) {
        try {
            if (object != null) {
                object.put(name, value);
            }
        } catch (JSONException e) {
            L.logException(e);
        }
    }

    /**
     * Unlike toJSONObject, there is no blank check here. Null or empty text reaches the
     * constructor, fails, is logged, and returns null.
     */
    public static JSONArray toJSONArray(String json) {
        JSONArray ret = null;
        try {
            ret = new JSONArray(json);
        } catch (Exception e) {
            ret = null;
            L.logException(e);
        }

        return ret;
    }
    
    /**
     * Returns null for a null or empty map. Every key must be a String, because the cast on the
     * key is outside the caught exception type. A JSONException stops the loop, but the object
     * with the keys added so far is still returned.
     */
    public static final JSONObject mapToJSONObject(final Map map){
        if(map == null || map.keySet().size() <= 0){
            return null;
        }
                
        JSONObject json = new JSONObject();
        Iterator itor = map.keySet().iterator();
        try{
            while(itor.hasNext()){
                final String key = (String) itor.next();
                json.put(key, map.get(key));
            }
        }catch(JSONException jsone){
            L.printException(jsone);
        }
        
        return json;
    }
}
