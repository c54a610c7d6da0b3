package com.netease.huatian.video.utils;

import com.netease.huatian.common.log.MountedSDCard;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.FileUtil;

import java.io.File;

/**
 * Where video work files live: the "video" folder of the app's cache dir (external when
 * mounted). Compressed videos are written there and the folder is wiped after a publish.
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
    }
}
