/*
 * Wraps one shared Gson instance behind helpers that convert between JSON and objects. The
 * instance is built once in a static block, with number adapters registered and HTML escaping off.
 * The read helpers log any exception through L.error and return null, so a caller cannot tell a
 * failed parse from JSON that was itself null. The write helpers swallow errors without logging.
 * ListOfJson supplies the ArrayList type that fromJsonList needs at run time.
 */
package com.netease.huatian.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.json.DoubleDefault0Adapter;
import com.netease.huatian.common.utils.json.FloatDefault0Adapter;
import com.netease.huatian.common.utils.json.IntegerDefault0Adapter;
import com.netease.huatian.common.utils.json.LongDefault0Adapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtil {
    private static Gson gson;

    static {
        IntegerDefault0Adapter mIntDeserializer = new IntegerDefault0Adapter();
        LongDefault0Adapter mLongDeserializer = new LongDefault0Adapter();
        FloatDefault0Adapter mFloatDeserializer = new FloatDefault0Adapter();
        DoubleDefault0Adapter mDoubleDeserializer = new DoubleDefault0Adapter();

        GsonBuilder builder = new GsonBuilder();
        // Characters such as <, > and & are written as-is instead of as Unicode escape sequences.
        builder.disableHtmlEscaping();
        // Each number adapter is registered under both the wrapper and the primitive class, since
        // Gson picks a registered adapter by exact type and an int field does not match
        // Integer.class.
        builder.registerTypeAdapter(Integer.class, mIntDeserializer);
        builder.registerTypeAdapter(int.class, mIntDeserializer);
        builder.registerTypeAdapter(Long.class, mLongDeserializer);
        builder.registerTypeAdapter(long.class, mLongDeserializer);
        builder.registerTypeAdapter(Float.class, mFloatDeserializer);
        builder.registerTypeAdapter(float.class, mFloatDeserializer);
        builder.registerTypeAdapter(Double.class, mDoubleDeserializer);
        builder.registerTypeAdapter(double.class, mDoubleDeserializer);
        gson = builder.create();
    }

    public static <T> T fromJsonElement(JsonElement e, Class<T> clazz) {
        try {
            return gson.fromJson(e, clazz);
        } catch (Exception ex) {
            L.error(ex);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            L.error(e);
            return null;
        }
    }

    public static <T> T fromJsonType(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            L.error(e);
            return null;
        }
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        ArrayList<T> mList = null;
        try {
            // Class<T> alone loses the element type to erasure, so ListOfJson hands Gson the full
            // ArrayList-of-cls type.
            mList = gson.fromJson(json, new ListOfJson<T>(cls));
        } catch (Exception e) {
            L.error(e);
        }
        return mList;
    }

    public static ArrayList<String> fromJsonStringList(String json) {
        ArrayList<String> list = null;
        try {
            // The empty anonymous subclass keeps ArrayList<String> in its superclass signature,
            // where TypeToken reads it.
            list = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            L.error(e);
        }
        return list;
    }


    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object object) {
        String _json = null;
        try {
            // A null object gives the text "null" from Gson; only an exception leaves null here.
            _json = gson.toJson(object);
        } catch (Exception e) {

        }
        return _json;
    }

    @Deprecated
    public static String toJsonOrEmpty(Object object) {
        String gsonStr = null;
        // Unlike toJson, both a null object and a failed conversion yield an empty string.
        if (object != null) {
            try {
                gsonStr = gson.toJson(object);
            } catch (Exception e) {

            }
            if (gsonStr == null) {
                return "";
            }
        } else {
            return "";
        }
        return gsonStr;
    }

    /**
     * 泛型列表辅助
     */
    public static class ListOfJson<T> implements ParameterizedType {
        private final Class<?> wrapped;

        public ListOfJson(Class<T> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{wrapped};
        }

        @Override
        public Type getOwnerType() {
            // ArrayList is a top-level class, so it has no owner type.
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

    }

}
