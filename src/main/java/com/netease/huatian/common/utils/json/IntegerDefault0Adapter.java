/*
 * Gson adapter that turns loose server values for Integer fields into a number instead of a parse
 * error. JSON null gives null, an object or array gives 0, a boolean gives 1 or 0, and a blank
 * string gives 0. Decimal text keeps only its whole part, and other unreadable text gives 0.
 */
package com.netease.huatian.common.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads a int that the server may send as "" or as text that is no number: those read as 0.
 * A number in a string ("12") reads as the number.
 */
public class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (!json.isJsonPrimitive()) {
            return 0;
        }
        try {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean() ? 1 : 0;
            }
            String s = p.getAsString().trim();
            if (s.isEmpty()) {
                return 0;
            }
            // A string holding a decimal such as "12.7" makes integer parsing throw, and the
            // fallback below then reads it as 12.
            return p.getAsInt();
        } catch (NumberFormatException e) {
            try {
                // The cast drops the fraction and saturates, so "3000000000" gives
                // Integer.MAX_VALUE rather than a wrapped value.
                return (int) Double.parseDouble(json.getAsString().trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
