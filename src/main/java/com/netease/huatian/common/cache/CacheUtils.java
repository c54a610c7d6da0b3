/*
 * Static helpers for the cache layer: choosing cache folders, checking storage, measuring bitmaps
 * and free space, and turning keys into MD5 hex names.
 */
package com.netease.huatian.common.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.netease.huatian.common.utils.string.StringUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

    /**
     * Creates dir if missing; uses getUsableSpace on API 9 and later, and falls back to StatFs for
     * 0 or older versions, e.g. 1000 free blocks of 4096 bytes give 4096000.
     */
    public static long getAvailableSpace(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            long usableSpace = dir.getUsableSpace();
            if (usableSpace > 0) {
                return usableSpace;
            }
        }
        StatFs assistStatFs = new StatFs(dir.getPath());
        long availAssistBlocks = assistStatFs.getAvailableBlocks();
        long blockAssistSize = assistStatFs.getBlockSize();
        return blockAssistSize * availAssistBlocks;
    }

    public static String generateKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String cacheKey;
        if (key.startsWith("http:")) {
            key = key.replace("//", "");
            int index = key.indexOf("/");
            if (index != -1) {
                cacheKey = md5(key.substring(index));
            } else {
                cacheKey = "";
            }
        } else {
            cacheKey = md5(key);
        }
        return cacheKey;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap != null) {
            // Bytes per row times rows, e.g. 400 * 100 = 40000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return 0;
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Use the external cache dir when it is usable, otherwise there is no disk cache dir
        if (isExternalStorageAvailable()) {
            final File externalCacheDir = getExternalCacheDir(context);
            if (externalCacheDir != null) {
                final String cachePath = externalCacheDir.getPath();
                return new File(cachePath + File.separator + uniqueName);
            }
        }
        // Callers must handle null.
        return null;
    }

    public static File getInternalCacheDir(Context context, String uniqueName) {
        final String cachePath = context.getFilesDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static int getMemoryClass(Context context) {
        // Per-app heap limit in megabytes, which the bitmap cache halves.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static boolean isExternalStorageAvailable() {
        // Non-removable storage counts as available without a mount check.
        return !isExternalStorageRemovable() || Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static boolean isExternalStorageRemovable() {
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            return Environment.isExternalStorageRemovable();
        }
        // Before API 9 storage is assumed removable, so availability depends on being mounted.
        return true;
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            hash = digest.digest(StringUtils.getBytes(string, StringUtils.CHARSET));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required Java algorithm, so this is treated as impossible.
            throw new AssertionError(e);
        }
        return StringUtils.toHexString(hash, false);
    }
}
