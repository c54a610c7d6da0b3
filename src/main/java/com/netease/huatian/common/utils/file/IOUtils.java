package com.netease.huatian.common.utils.file;

import java.io.Closeable;

/**
 * Closing streams, readers and cursors without caring about errors.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** Closes {@code c}; null and errors on closing are ignored. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
            // nothing to do about it
        }
    }
}
