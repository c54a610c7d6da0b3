package com.netease.huatian.module.profile;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.greet.GreetExampleContentJsonLoader;
import com.netease.huatian.module.greet.GreetExampleContentMapLoader;

import java.util.HashMap;

/**
 * The greeting examples of one greet type, fetched on the calling thread through the greet
 * module's loaders: as a map ("code" and "list") or as the parsed JSONGreetExample.
 */
public class GreetDataParser {

    public static HashMap<String, Object> parseGreetMap(Context context, int greetType) {
        return new GreetExampleContentMapLoader(context, greetType).loadExampleMap();
    }

    public static JSONBase parseGreetBase(Context context, int greetType) {
        return new GreetExampleContentJsonLoader(context, greetType).loadExampleJson();
    }
}
