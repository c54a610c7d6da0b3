package com.netease.mobidroid.utils;

public class HbObjectUtil {

    /**
     * True only for a null reference; any other object, even an empty one, gives false.
     */
    static public boolean isNull(Object object) {
        return object == null;
    }

}
