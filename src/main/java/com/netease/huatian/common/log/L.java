package com.netease.huatian.common.log;

import android.util.Log;

import com.netease.huatian.common.prettylog.StrategyFactory;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log. Every message goes to logcat (android.util.Log, or the pretty logcat strategy once
 * {@link #init} ran) while logging is enabled, and to the remote (ELK) strategy that init() hands in
 * when its level passes the log level.
 * <p>
 * Log level: 0 writes everything to the remote strategy, 2 writes info and above, 4 errors only
 * (level = android priority - 2).
 * <p>
 * A tag is any object: a String is used as it is, a Class by its simple name, any other object by
 * its class's simple name (so {@code L.debug(this, "...")} tags with the caller's class).
 */
public final class L {

    /** Whether debug output is wanted (debug builds, the debug screen's switch). */
    public static boolean isDebug = false;

    /** Log files are named LOG_NAME + "_" + yyyyMMdd + ".txt". */
    public static final String LOG_NAME = "ht_log";

    private static volatile boolean sEnabled = true;
    private static volatile int sLogLevel = 4;
    private static volatile FormatStrategy sConsole;
    private static volatile FormatStrategy sRemote;
    private static volatile String sLogDir;

    private L() {
    }

    /**
     * Sets up logcat output under {@code tag} and the remote strategy; {@code dirPath} is the app's
     * cache folder, under which the log folder lies (see {@link #getLogDirPath()}).
     */
    public static void init(String tag, String dirPath, LogStrategy remoteStrategy) {
        if (dirPath != null) {
            sLogDir = new File(dirPath, "log").getAbsolutePath();
        }
        try {
            sConsole = StrategyFactory.createPrettyStrategy(tag);
        } catch (Throwable e) {
            sConsole = null;
        }
        sRemote = remoteStrategy == null ? null : StrategyFactory.createPlainStrategy(tag, remoteStrategy);
    }

    /**
     * The folder log files are written to (trimmed by LogUtils.trimLogFolder): "log" in the folder
     * init() was given, before that "huatian/log" in the temp folder (the app's cache on Android).
     */
    public static String getLogDirPath() {
        String dir = sLogDir;
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir", "."), "huatian/log").getAbsolutePath();
        }
        return dir;
    }

    /** What the remote log strategy is built from: the name its log files start with. */
    public static String getLogConfig() {
        return LOG_NAME;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    // ---------------------------------------------------------------- the levels

    public static void verbose(Object tag, String msg) {
        println(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(Object tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void debug(Object tag, String msg, Throwable t) {
        println(Log.DEBUG, tag, msg, t);
    }

    public static void info(Object tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void warn(Object tag, String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public static void warn(Throwable t) {
        println(Log.WARN, LogType.EXCEPTION.mTag, null, t);
    }

    public static void error(Object tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public static void error(Object tag, String msg, Throwable t) {
        println(Log.ERROR, tag, msg, t);
    }

    public static void error(Throwable t) {
        println(Log.ERROR, LogType.EXCEPTION.mTag, null, t);
    }

    public static void error(Throwable t, String msg) {
        println(Log.ERROR, LogType.EXCEPTION.mTag, msg, t);
    }

    public static void fatal(Object tag, String msg) {
        println(Log.ASSERT, tag, msg, null);
    }

    // ------------------------------------------------- the same levels under the names callers use

    public static void log(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void log(Throwable t) {
        error(t);
    }

    public static void trace(Object tag, String msg) {
        verbose(tag, msg);
    }

    public static void logFor(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void logTagged(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithClass(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void logDetail(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void logMessage(Object tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(Object tag, String msg) {
        info(tag, msg);
    }

    public static void keyInfo(Object tag, String msg) {
        info(tag, msg);
    }

    public static void record(Object tag, String msg) {
        info(tag, msg);
    }

    public static void logError(Object tag, String msg) {
        error(tag, msg);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void printException(Throwable t) {
        error(t);
    }

    public static void printError(Throwable t) {
        error(t);
    }

    public static void logThrowable(Throwable t) {
        error(t);
    }

    public static void reportException(Throwable t) {
        error(t);
    }

    public static void warnException(Throwable t) {
        warn(t);
    }

    // ---------------------------------------------------------------- exception text

    /** The full stack trace of {@code t} as text ("" for null). */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String getStackTrace(Throwable t) {
        return getStackTraceString(t);
    }

    /** A one-line description: "ClassName: message" ("" for null). */
    public static String getErrorMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        String msg = t.getMessage();
        return msg == null ? t.getClass().getName() : t.getClass().getName() + ": " + msg;
    }

    public static String getExceptionMessage(Throwable t) {
        return getErrorMessage(t);
    }

    public static String describe(Throwable t) {
        return getErrorMessage(t);
    }

    // ---------------------------------------------------------------- output

    static String tagOf(Object tag) {
        if (tag == null) {
            return "null";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        String name = c.getSimpleName();
        if (name.isEmpty()) { // anonymous class: use the enclosing one
            name = c.getName();
            int dot = name.lastIndexOf('.');
            name = dot >= 0 ? name.substring(dot + 1) : name;
        }
        return name;
    }

    private static void println(int priority, Object tagObj, String msg, Throwable t) {
        String tag = tagOf(tagObj);
        String text = msg == null ? "" : msg;
        if (t != null) {
            text = text.isEmpty() ? getStackTraceString(t) : text + '\n' + getStackTraceString(t);
        }
        if (sEnabled) {
            FormatStrategy console = sConsole;
            if (console != null) {
                console.log(priority, tag, text);
            } else {
                Log.println(priority, tag, text);
            }
        }
        FormatStrategy remote = sRemote;
        if (remote != null && priority - 2 >= sLogLevel) {
            try {
                remote.log(priority, tag, text);
            } catch (Throwable ignored) {
                // the remote log must never break the caller
            }
        }
    }
}
