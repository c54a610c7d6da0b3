package com.netease.huatian.video.utils;

import com.netease.huatian.common.log.MountedSDCard;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.FileUtil;
import android.content.Context;

import com.netease.huatian.common.utils.app.AppUtil;

import java.io.File;

/**
 * Where video work files live: the "video" folder of the app's cache dir (external when
 * mounted). Compressed videos are written there and the folder is wiped after a publish.
 * Where the video screens keep their working files (compressed and trimmed videos): a "video"
 * folder in the app's external cache, or in its internal cache when there is no external one.
 */
public class StorageUtil {

    private static final String VIDEO_DIR = "video";

    /**
     * The video folder's path, whether or not it exists yet.
     */
    public static String getCacheDirPath() {
        return MountedSDCard.getInstance().getCacheDirPath(AppUtil.getApplication())
                + File.separator + VIDEO_DIR;
    }

    /**
     * The video folder's path, created when missing.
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
     * Deletes the file, or the folder with all it holds; true when nothing is left.
     */
    public static boolean deleteRecursively(File file) {
        return FileUtil.deleteRecursively(file);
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
