/*
 * Builds log tag strings: getTagName prefixes a class's simple name with "NGPush_", so Foo gives
 * "NGPush_Foo", and asTag returns its input unchanged.
 */
package com.netease.huatian.utils;

public class TagNameHelper {
    public static String getTagName(Class<?> clazz) {
        return "NGPush_" + clazz.getSimpleName();
    }

    public static String asTag(String str) {
        return str;
    }
}
