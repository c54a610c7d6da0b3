/*
 * Gathers the names of the top Activity and current Fragment plus a dump of the system log into
 * one plain-text block, and hands it to the crash handler's extension info. readLogcat runs logcat
 * as a child process and keeps only the tail of its output. sendCrashReport calls it with a limit
 * of 20 * 1024 characters.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.huatian.common.utils.app.HTFragmentManager;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.music.ifloat.FloatLifecycle;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Attaches the current page names and the system log to crash reports.
 */
public class CrashHandlerUtil {

    /**
     * Returns the log text, or null only when exec returns null. outBytes counts characters, not
     * bytes, and zero or less means no limit. A null filterTag dumps every tag, while a non-null
     * one adds -s to restrict output to that tag; -d makes logcat dump and exit, so the read loop
     * ends.
     */
    private static String readLogcat(int outBytes, String filterTag) {
        String[] logcatCommand;
        if (filterTag == null) {
            logcatCommand = new String[]{"logcat", "-d", "-v", "threadtime"};
        } else {
            logcatCommand = new String[]{"logcat", "-d", "-v", "threadtime", "-s", filterTag};
        }
        StringBuilder result = new StringBuilder();

        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(logcatCommand);
            if (process == null) return null;
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
                result.append("\n");
                // keep only the newest outBytes characters
                if (outBytes > 0 && result.length() > outBytes) {
                    // For example, with outBytes 20480 and a length of 20500 after a line, the
                    // first 20 characters go, so the buffer never stays above the limit.
                    result.delete(0, result.length() - outBytes);
                }
            }
            return result.toString();
        } catch (Throwable e) {
            result.append("\n");
            result.append("[error:");
            result.append(e.toString());
            result.append("]");
        } finally {
            // The child's three streams are closed quietly on success and on error alike.
            if (process != null) {
                IOUtils.closeQuietly(process.getOutputStream());
                IOUtils.closeQuietly(process.getInputStream());
                IOUtils.closeQuietly(process.getErrorStream());
            }
        }

        return result.toString();
    }

    public static void sendCrashReport() {
        StringBuilder out = new StringBuilder();
        Activity activity = FloatLifecycle.getTopActivity();
        // A null Activity or Fragment is appended as the text "null", so the two name lines are
        // always present.
        out.append("Current Activity Name: ").append(activity == null ? null : activity.getClass().getName()).append("\n");
        Fragment f = HTFragmentManager.getFragment();
        out.append("Current Fragment Name: ").append(f == null ? null : f.getClass().getName()).append("\n");
        out.append("System Log:").append("\n");
        out.append(readLogcat(20 * 1024, null));

        // The text is attached under the name "extra.other" with type "text/plain".
        AndroidCrashHandler.getInstance().getConfig().getExtensionInfo().addExtraInfo(out.toString(), "extra.other", "text/plain");
    }
}
