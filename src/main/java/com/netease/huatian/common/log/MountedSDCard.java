/*
 * Lazily created singleton that reports which cache directory the app should write into,
 * preferring external storage over internal.
 */
package com.netease.huatian.common.log;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;

public class MountedSDCard {

    private static MountedSDCard sInstance;

    private MountedSDCard() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MountedSDCard getInstance() {
        if (sInstance == null) {
            sInstance = new MountedSDCard();
        }
        return sInstance;
    }

    @SuppressLint("NewApi")
    public synchronized String getCacheDirPath(Context context) {
        // Android returns null here when shared storage is unavailable, so the internal cache
        // directory is used instead.
        File file = context.getExternalCacheDir();
        if (file == null) {
            file = context.getCacheDir();
        }

        return file.getAbsolutePath();
    }
}
