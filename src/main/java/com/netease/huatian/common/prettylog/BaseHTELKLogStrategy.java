package com.netease.huatian.common.prettylog;

import android.support.annotation.NonNull;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log strategy behind L's remote log: each line (built by {@link #buildLogContent}) is kept in
 * memory until the buffer holds {@code bufferSize} characters, then appended to the day's file in
 * L's log folder ("ht_log_yyyyMMdd.txt"). {@link #prepareLog} writes out what is held and hands the
 * day's log to its callback (for upload); {@link #release} writes out what is held.
 */
public abstract class BaseHTELKLogStrategy implements LogStrategy {

    public interface OnLogPrepared {
        void onLogPrepared(long time, String logContent);
    }

    private static volatile BaseHTELKLogStrategy sCurrent;

    private final String logName;
    private final int bufferSize;
    private final StringBuilder buffer = new StringBuilder();

    /**
     * @param logName    what the log files' names start with (L.getLogConfig())
     * @param bufferSize characters held before they are written out
     */
    public BaseHTELKLogStrategy(@NonNull String logName, int bufferSize) {
        this.logName = logName;
        this.bufferSize = Math.max(1, bufferSize);
        sCurrent = this;
    }

    /** One log line for the record (e.g. a JSON record with the device fields). */
    public abstract String buildLogContent(int level, String tag, String message);

    @Override
    public void log(int priority, String tag, @NonNull String message) {
        String line = buildLogContent(priority, tag, message);
        if (line == null) {
            return;
        }
        synchronized (buffer) {
            buffer.append(line.replace('\n', ' ')).append('\n');
            if (buffer.length() >= bufferSize) {
                flushLocked();
            }
        }
    }

    /** The file of today's log, in L's log folder. */
    public File getLogFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(L.getLogDirPath(), logName + "_" + day + ".txt");
    }

    /** Writes out the lines held in memory. */
    public void flush() {
        synchronized (buffer) {
            flushLocked();
        }
    }

    private void flushLocked() {
        if (buffer.length() == 0) {
            return;
        }
        File file = getLogFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"))) {
            w.write(buffer.toString());
            buffer.setLength(0);
        } catch (IOException e) {
            // L must not log into itself here
            android.util.Log.w("BaseHTELKLogStrategy", "cannot write " + file, e);
        }
    }

    String readLog() {
        flush();
        File file = getLogFile();
        if (!file.isFile()) {
            return "";
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
                int off = 0;
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            }
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * On a background thread: writes out the held lines and hands today's log to {@code callback}
     * ("" when nothing was logged or no strategy is set up).
     */
    public static void prepareLog(final OnLogPrepared callback) {
        if (callback == null) {
            return;
        }
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                BaseHTELKLogStrategy s = sCurrent;
                String log = s == null ? "" : s.readLog();
                callback.onLogPrepared(System.currentTimeMillis(), log);
            }
        });
    }

    /** Writes out the held lines of the current strategy and lets it go. */
    public static void release() {
        BaseHTELKLogStrategy s = sCurrent;
        if (s != null) {
            s.flush();
        }
        sCurrent = null;
    }
}
