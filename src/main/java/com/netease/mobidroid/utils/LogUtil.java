package com.netease.mobidroid.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Thin wrapper over android.util.Log; every method prints nothing unless logging is enabled and
 * msg is non-empty.
 */
public final class LogUtil {
    /**
     * Off by default, so all output stays silent until setEnabled(true) is called.
     */
    private static boolean enabled = false;
    /**
     * 错误：最安全的打印log的方式，使用这个方法,需要两个参数,第一个是打印的Tag，第二个参数是打印的文字.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void error(String tag, String msg) {
        // TextUtils.isEmpty treats null as empty, so a null msg is dropped rather than passed to
        // Log.
        if (enabled && !TextUtils.isEmpty(msg)) {
            // Only msg is checked; tag goes to Log as given.
            Log.e(tag, msg);
        }
    }

    /**
     * 错误：最安全的打印log的方式，使用这个方法,需要三个参数,第一个是打印的Tag，第二个参数是打印的文字,第三个是异常信息.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * One switch for every tag and level at once.
     */
    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    /**
     * 调试：最安全的打印log的方式，使用这个方法,需要三个参数,第一个是打印的Tag，第二个参数是打印的文字,第三个是异常信息.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * 调试：最安全的打印log的方式，使用这个方法,需要两个参数,第一个是打印的Tag，第二个参数是打印的文字.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void debug(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    /**
     * 警告：最安全的打印log的方式，使用这个方法,需要三个参数,第一个是打印的Tag，第二个参数是打印的文字,第三个是异常信息.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * 警告：使用这个方法,需要两个参数,第一个是打印的Tag，第二个参数是打印的文字.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void warn(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    /**
     * 提示：最安全的打印log的方式，使用这个方法,需要三个参数,第一个是打印的Tag，第二个参数是打印的文字,第三个是异常信息.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void infoWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * 提示：使用这个方法,需要两个参数,第一个是打印的Tag，第二个参数是打印的文字.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void info(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    /**
     * 详细：使用这个方法,需要两个参数,第一个是打印的Tag，第二个参数是打印的文字.
     *
     * @param tag 打印的Tag.
     * @param msg 打印的内容.
     */
    public static void verbose(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }
}
