package com.netease.huatian.video.utils;

import android.content.Context;

import com.netease.huatian.common.utils.app.AppUtil;

import java.io.File;

/**
 * Where the video screens keep their working files (compressed and trimmed videos): a "video"
 * folder in the app's external cache, or in its internal cache when there is no external one.
 */
public class StorageUtil {

    private static final String VIDEO_DIR = "video";

    public static String getCacheDirPath() {
        Context context = AppUtil.getApplication();
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, VIDEO_DIR).getAbsolutePath();
    }

    /**
     * The video folder, made if it is not there yet.
     */
    public static String getStorageDir() {
        File dir = new File(getCacheDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }
}
