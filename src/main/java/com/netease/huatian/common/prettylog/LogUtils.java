/*
 * Keeps the log folder returned by L under a fixed size by deleting its oldest files first. Files
 * are sorted by modification time, their lengths are summed, and the oldest are removed until the
 * total falls below the limit.
 */
package com.netease.huatian.common.prettylog;

import com.netease.huatian.common.log.L;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

/**
 * Describe:日志工具类
 */
public class LogUtils {

    public static synchronized void trimLogFolder() {
        final String folderPath = L.getLogDirPath();
        File folder = new File(folderPath);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            List<File> logs = Arrays.asList(files);
            // Ascending by last-modified time, so the queue below yields the oldest file first.
            Collections.sort(logs, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    return Long.compare(object1.lastModified(), object2.lastModified());
                }
            });
            if (logs != null && logs.size() > 0) {
                // Sums every entry, including any subfolders, whose length is not their content
                // size.
                long size = totalFileSize(logs);
                // delete oldest files while the folder holds 5 MB or more
                if (size >= 5242880L) {
                    Queue<File> queue = new ArrayDeque<File>(logs);
                    // Example: oldest-first files of 2, 1 and 3 MB total 6 MB; deleting the 2 MB
                    // file leaves 4 MB, so the loop stops.
                    while (!queue.isEmpty() && size >= 5242880L) {
                        File file = queue.poll();
                        // The length is read before the delete, because a deleted file reports
                        // zero length.
                        size = size - file.length();
                        file.delete();
                    }
                }
            }
        }
    }

    private static long totalFileSize(List<File> files) {
        long size = 0;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            size = size + file.length();
        }
        return size;
    }

}
