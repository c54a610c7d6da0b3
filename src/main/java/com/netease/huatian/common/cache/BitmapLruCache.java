/*
 * Caches bitmaps in two tiers: a static in-memory MemoryCache shared by every instance, and the
 * inherited disk cache kept in a "bitmap" folder. Reads try memory first and fall back to decoding
 * stored bytes from disk. Writes go to both tiers, with the disk copy compressed first. The
 * protected constructor sizes and replaces the shared memory cache, so the latest construction
 * with memory enabled decides the cache that all instances use.
 */
package com.netease.huatian.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.huatian.common.log.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapLruCache extends NeteaseDiskLruCache {
    /**
     * Default disk encoding; PNG is lossless, so the quality setting is ignored for it.
     */
    protected static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Static and null until a constructor runs with memory caching enabled, which is why every use
     * below checks for null.
     */
    protected static MemoryCache memoryCache;

    protected static int memoryCacheSize = 0;
    /**
     * Running sum of the sizes of bitmaps passed to putToMemory, used only for logging.
     */
    protected static long totalBytes = 0L;

    public BitmapLruCache() {
    }

    /*
     * Also evicts everything from the in-memory bitmap cache.
     */
    @Override
    public void clearMemory() {
        super.clearMemory();
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    @Override
    public void clearCache() {
        // The shared memory tier is shrunk to a third before the parent's clearCache runs.
        trimMemory(0);
        super.clearCache();
    }

    @Override
    protected File getDiskCacheDir(Context context) {
        return CacheUtils.getDiskCacheDir(context, "bitmap");
    }

    public static class BitmapCacheParams extends NeteaseCacheParams {
        /**
         * -1 asks the constructor to fill in half the memory class, in bytes.
         */
        public int cacheSize = -1;
        /**
         * 40 MB, that is 41943040 bytes.
         */
        private long diskCacheSize = 1024L * 1024 * 40;
        public Bitmap.CompressFormat compressFormat = BitmapLruCache.compressFormat;
        public int compressQuality = 80;
        public boolean memoryCacheEnabled = true;

        @Override
        public long getDiskCacheSize() {
            return diskCacheSize;
        }

        @Override
        public void setDiskCacheSize(long diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
        }
    }

    protected BitmapLruCache(Context context, BitmapCacheParams bitmapCacheParams) {
        super(context, bitmapCacheParams);

        if (bitmapCacheParams.cacheSize < 0) {
            // With a memory class of 64 this is 64 * 1024 * 1024 / 2 = 33554432 bytes.
            bitmapCacheParams.cacheSize = 1024 * 1024 * CacheUtils.getMemoryClass(context) / 2;
        }
        if (bitmapCacheParams.memoryCacheEnabled) {
            // Computed with the same formula but independently of cacheSize; creating the cache
            // here overwrites one set by an earlier instance.
            memoryCacheSize = 1024 * 1024 * CacheUtils.getMemoryClass(context) / 2;
            memoryCache = MemoryCache.create(context, memoryCacheSize);
        }
    }

    /**
     * Gives 1 when both sides fit the target, else the shorter side over its target, rounded.
     * Example: 4000x3000 to 1000x1000 uses height, round(3000 / 1000) = 3; 800x1200 to 400x400
     * uses width, round(800 / 400) = 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) targetHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) targetWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * loadFromDisk passes -1, -1, so images are decoded at full size.
     */
    private Bitmap decodeSampledStream(InputStream is, int targetWidth, int targetHeight) {

        // If requestedWidth or requestedHeight is <= 0 skip the size checks
        if (targetWidth < 1 || targetHeight < 1) {
            return BitmapFactory.decodeStream(is);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight for calculateInSampleSize.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(is, null, options);
        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        L.log(this, "options.inSampleSize : " + options.inSampleSize);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * Level 0 trims the memory cache to a third of its size, level 1 clears it.
     *
     * @param level the trim level
     */
    public void trimMemory(int level) {
        switch (level) {
            case 0:
                if (memoryCache != null) {
                    // A 33554432-byte budget leaves 11184810 bytes.
                    memoryCache.trimToSize(memoryCacheSize / 3);
                }
                break;
            case 1:
                clearMemory();
                break;
            default:
                break;
        }
    }

    public Bitmap get(String key) {
        ensureInitialized();
        Bitmap bitmap = getFromMemory(key);
        // A disk hit is returned without being copied into memory.
        if (bitmap != null) {
            return bitmap;
        }
        return loadFromDisk(key);
    }

    public Bitmap loadFromDisk(String key) {
        InputStream is = getInputStream(key);
        Bitmap bitmap = null;
        // No stream means no disk entry and a null result; a failed close is only logged.
        if (is != null) {
            bitmap = decodeSampledStream(is, -1, -1);
            try {
                is.close();
            } catch (Exception e) {
                L.error(e);
            }
        }
        return bitmap;
    }

    public Bitmap getFromMemory(String key) {
        Bitmap bitmap = null;
        if (memoryCache != null) {
            bitmap = (Bitmap) memoryCache.get(key);
        }
        return bitmap;
    }

    public void put(String key, Object obj) {
        ensureInitialized();
        // Non-Bitmap objects are ignored without error.
        if (obj instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) obj;
            putToMemory(key, bitmap);
            writeToDisk(key, bitmap);
        }
    }

    protected void writeToDisk(String key, Bitmap bitmap) {
        if (!ensureInitialized()) {
            // On failed initialization the memory copy made by put is kept.
            return;
        }
        OutputStream output = null;
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            output = new BufferedOutputStream(bytes, 8192);
            BitmapCacheParams imageCacheParams = (BitmapCacheParams) params;
            bitmap.compress(imageCacheParams.compressFormat, imageCacheParams.compressQuality, output);
            // Needed so bytes still held in the 8192-byte buffer reach toByteArray.
            output.flush();
            putBytes(key, bytes.toByteArray());
        } catch (Exception e) {
            // Compression or storage failures are logged and swallowed, so callers are not told
            // the disk copy was lost.
            L.error(e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                L.error(e);
            }
        }
    }

    public void putToMemory(String key, Bitmap bitmap) {
         totalBytes += CacheUtils.getBitmapSize(bitmap);
         L.log("BitmapLruCache", String.valueOf(totalBytes));
        if (memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }
}
