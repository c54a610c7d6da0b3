package com.netease.huatian.common.elk;

import com.netease.huatian.common.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * The ELK record queue on disk: records are appended, one per line, to the file "current" in a
 * folder of the option's file path. When that file reaches the option's buffer size it is closed
 * into its own folder (named by the time) and handed to the full-listener for upload. At
 * {@link #init} every folder left from earlier runs is handed to the scan-listener.
 */
public class ElkFileStatistic {

    public interface OnElkFileScanListener {
        void onElkFileScan(String fileDir);
    }

    public interface OnElkFileFullListener {
        void onElkFileFull(String fileDir, String message);
    }

    static final String CURRENT = "current";
    static final String RECORD_FILE = "elk.log";

    private static final ElkFileStatistic INSTANCE = new ElkFileStatistic();

    private ElkOption option;
    private OnElkFileFullListener fullListener;

    public static ElkFileStatistic getInstance() {
        return INSTANCE;
    }

    /** Sets the folder and size, then hands every closed folder of earlier runs to {@code scanListener}. */
    public synchronized void init(ElkOption option, OnElkFileScanListener scanListener) {
        this.option = option;
        File root = new File(option.getFilePath());
        if (!root.isDirectory() && !root.mkdirs()) {
            L.warn("ElkFileStatistic", "cannot create " + root);
            return;
        }
        if (scanListener == null) {
            return;
        }
        File[] dirs = root.listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            if (dir.isDirectory() && !CURRENT.equals(dir.getName())) {
                scanListener.onElkFileScan(dir.getAbsolutePath());
            }
        }
    }

    public synchronized void setOnElkFileFullListener(OnElkFileFullListener listener) {
        this.fullListener = listener;
    }

    /**
     * Appends {@code record} as one line. With {@code flushNow}, or when the file has reached the
     * buffer size, the file is closed into its own folder and handed to the full-listener.
     *
     * @return false when there is no folder (not initialised) or the write failed
     */
    public synchronized boolean saveRecord(String record, boolean flushNow) {
        if (option == null || record == null) {
            return false;
        }
        File current = new File(option.getFilePath(), CURRENT);
        if (!current.isDirectory() && !current.mkdirs()) {
            return false;
        }
        File file = new File(current, RECORD_FILE);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"))) {
            w.write(record.replace('\n', ' '));
            w.write('\n');
        } catch (IOException e) {
            L.error(e);
            return false;
        }
        if (flushNow || file.length() >= option.getBufferSize()) {
            closeCurrent("size " + file.length());
        }
        return true;
    }

    /** Bytes held in all record files (the current one and those waiting for upload). */
    public synchronized long getFileSize() {
        if (option == null) {
            return 0L;
        }
        return sizeOf(new File(option.getFilePath()));
    }

    private void closeCurrent(String message) {
        File current = new File(option.getFilePath(), CURRENT);
        String name = String.valueOf(System.currentTimeMillis());
        File closed = new File(option.getFilePath(), name);
        for (int i = 1; closed.exists(); i++) {
            closed = new File(option.getFilePath(), name + "_" + i);
        }
        if (!current.renameTo(closed)) {
            L.warn("ElkFileStatistic", "cannot close " + current);
            return;
        }
        if (fullListener != null) {
            fullListener.onElkFileFull(closed.getAbsolutePath(), message);
        }
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += sizeOf(c);
            }
        }
        return size;
    }
}
