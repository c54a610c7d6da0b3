/*
 * Applies one of several native image filters to a Bitmap and returns the result as a new Bitmap.
 * Loading the class loads the native library "image_process". applyFilter checks the source, then
 * init copies its pixels into static fields. The native call chosen by the type code replaces that
 * array, and a new ARGB_4444 bitmap is built from it. The width, height and pixel fields are
 * static and shared by every call, so each call overwrites the previous call's working data.
 */
package com.netease.huatian.module.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.huatian.common.log.L;

public class ImageFilter {
    /**
     * Type codes accepted by applyFilter; each of these seven selects exactly one native method in
     * its switch.
     */
    public static final int TYPE_FILM = 1;
    public static final int TYPE_JAPAN = 2;
    public static final int TYPE_LOMO = 3;
    public static final int TYPE_SPEIA = 4;
    public static final int TYPE_BLACKWHITE = 5;
    public static final int TYPE_WHITING = 6;
    public static final int TYPE_ENHANCE = 7;
    private static final String TAG = "ImageFilter";
    static {
        // Runs once, when the class is initialized, so the native methods are bound before any
        // applyFilter call; if the library cannot be loaded, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("image_process");
    }
    /**
     * Working state for the bitmap currently being processed; init sets all three and clear drops
     * only the pixel array.
     */
    private static int mWidth;
    private static int mHeight;
    private static int[] mPixels;

    /**
     * Returns null when the source is null or recycled, or when the chosen native filter throws.
     * Otherwise it returns a new bitmap with the source's width and height. An unknown type code
     * falls through to the default case and still produces a bitmap.
     */
    public static Bitmap applyFilter(Context context, Bitmap source, int type) {
        if (isIllegal(source)) {
            L.error(ImageFilter.class, "Source Bitmap illegal");
            return null;
        }
        // Must run before the switch, because every native call reads mPixels, mWidth and mHeight
        // as filled here.
        init(source);
        switch (type) {
        case TYPE_JAPAN:
            try {
                // The native method returns the pixel array to use from now on; on an exception
                // mPixels becomes null, so the check after the switch returns null.
                mPixels = japanWithImage(mPixels, mWidth, mHeight);
            } catch (Exception e) {
                String msg = String.valueOf(e);
                L.error(ImageFilter.class, "image process error: " + msg);
                mPixels = null;
            }
            break;
        case TYPE_FILM:
            try {
                mPixels = filmWithImage(mPixels, mWidth, mHeight);
            } catch (Exception e) {
                String msg = String.valueOf(e);
                L.error(ImageFilter.class, "image process error: " + msg);
                mPixels = null;
            }
            break;
        case TYPE_LOMO:
            try {
                mPixels = lomoWithImage(mPixels, mWidth, mHeight);
            } catch (Exception e) {
                String msg = String.valueOf(e);
                L.error(ImageFilter.class, "image process error: " + msg);
                mPixels = null;
            }
            break;
        case TYPE_SPEIA:
            try {
                mPixels = speiaWithImage(mPixels, mWidth, mHeight);
            } catch (Exception e) {
                String msg = String.valueOf(e);
                L.error(ImageFilter.class, "image process error: " + msg);
                mPixels = null;
            }
            break;
        case TYPE_BLACKWHITE:
            try {
                mPixels = blackWhiteWithImage(mPixels, mWidth, mHeight);
            } catch (Exception e) {
                String msg = String.valueOf(e);
                L.error(ImageFilter.class, "image process error: " + msg);
                mPixels = null;
            }
            break;
        case TYPE_WHITING:
            try {
                mPixels = whiteningWithImage(mPixels, mWidth, mHeight);
            } catch (Exception e) {
                String msg = String.valueOf(e);
                L.error(ImageFilter.class, "image process error: " + msg);
                mPixels = null;
            }
            break;
        case TYPE_ENHANCE:
            try {
                mPixels = enhanceWithImage(mPixels,mWidth,mHeight);
            } catch (Exception e) {
                String msg = String.valueOf(e);
                L.error(ImageFilter.class, "image process error: " + msg);
                mPixels = null;
            }
            break;
        // An unrecognized type leaves mPixels holding the source pixels from init, so the result
        // is an unfiltered copy in ARGB_4444.
        default:
            break;
        }
        if (mPixels == null) {
            return null;
        }
        // createBitmap needs at least width*height colors, so the array a native filter returns
        // must keep the size of the input. ARGB_4444 keeps 4 bits per channel, so colors are
        // quantized.
        Bitmap ret = Bitmap.createBitmap(mPixels, mWidth, mHeight,
                Bitmap.Config.ARGB_4444);
        // The new bitmap has already been built from the array, so the static reference to the
        // large pixel buffer can be released.
        clear();
        return ret;
    }

    public static void clear() {
        mPixels = null;
    }

    private static void init(Bitmap source) {
        mWidth = source.getWidth();
        mHeight = source.getHeight();
        mPixels = null;
        // Allocates one int per pixel, in row-major order; for example, 1080×1920 gives 2,073,600
        // ints, about 8 MB.
        mPixels = new int[mWidth * mHeight];
        // With stride mWidth and offset 0, each row lands directly after the previous one, which
        // is the layout passed to the native code.
        source.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    private static boolean isIllegal(Bitmap source) {
        return source == null || source.isRecycled();
    }

    /**
     * Each native filter takes row-major ARGB ints with the width and height and returns the array
     * to draw.
     */
    private native static int[] whiteningWithImage(int[] pixels, int w, int h);

    private native static int[] blackWhiteWithImage(int[] pixels, int w, int h);

    private native static int[] speiaWithImage(int[] pixels, int w, int h);

    private native static int[] sketchWithImage(int[] pixels, int w, int h);

    private native static int[] japanWithImage(int[] pixels, int w, int h);

    private native static int[] filmWithImage(int[] pixels, int w, int h);

    private native static int[] lomoWithImage(int[] pixels, int w, int h);

    private native static int[] tiltShiftWithImage(int[] pixels, int w, int h);

    private native static int[] enhanceWithImage(int[] pixels, int w, int h);
}
