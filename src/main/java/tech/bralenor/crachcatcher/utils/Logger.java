/*
 * Thin wrapper over Android's Log that writes debug and error messages, all gated by one static
 * switch.
 */
package tech.bralenor.crachcatcher.utils;

import android.util.Log;

import tech.bralenor.crachcatcher.CrashCatcher;

public class Logger {
    /**
     * Starts true and is not changed in this class, so every call logs.
     */
    private static boolean enabled = true;
    public final static String tag = CrashCatcher.class.getSimpleName();

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
