// Stand-in for the NetEase URS login SDK (com.netease.loginapi): its debug trace, written to logcat.
package com.netease.loginapi.util;

import android.util.Log;

public final class Trace {
    private Trace() {
    }

    public static void p(Class<?> source, String format, Object... args) {
        String text;
        try {
            text = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            text = format;
        }
        Log.d("URS-" + (source == null ? "?" : source.getSimpleName()), text);
    }

    public static void p(String tag, String format, Object... args) {
        String text;
        try {
            text = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            text = format;
        }
        Log.d("URS-" + tag, text);
    }

    public static void pStack(Class<?> source, Throwable t) {
        Log.d("URS-" + (source == null ? "?" : source.getSimpleName()), String.valueOf(t), t);
    }

    public static void pStack(String tag, Throwable t) {
        Log.d("URS-" + tag, String.valueOf(t), t);
    }
}
