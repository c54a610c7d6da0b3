package com.netease.huatian.common.utils.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Blurred copies of bitmaps (a box blur run three times, close to a gaussian blur), made on a
 * scaled-down copy for speed.
 */
public final class ImgUtil {

    /** The scale used when the caller gives none (a value of 0 or less). */
    public static final float DEFAULT_SCALE = 0.125f;

    private ImgUtil() {
    }

    public static Bitmap fastBlur(Bitmap src, int radius, float scale) {
        return fastBlur(src, radius, scale, 0);
    }

    /**
     * A blurred copy of {@code src}.
     *
     * @param radius    blur radius in pixels of {@code src}
     * @param scale     the copy is blurred at this scale (0..1]; 0 or less gives 1/8
     * @param maskAlpha alpha (0..255) of a black layer drawn over the result to darken it
     * @return the blurred copy (at the scaled size), or null for a null or recycled bitmap
     */
    public static Bitmap fastBlur(Bitmap src, int radius, float scale, int maskAlpha) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        float s = scale <= 0 || scale > 1 ? DEFAULT_SCALE : scale;
        int w = Math.max(1, Math.round(src.getWidth() * s));
        int h = Math.max(1, Math.round(src.getHeight() * s));
        Bitmap bmp = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius * s));
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        if (maskAlpha > 0) {
            new Canvas(bmp).drawColor(Color.argb(Math.min(255, maskAlpha), 0, 0, 0));
        }
        return bmp;
    }

    /** One pass of a box blur along rows (horizontal) or columns, from {@code in} into {@code out}. */
    static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[index(line, clamp(k, len), w, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int div = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = (int) ((a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div));
                int pOut = in[index(line, clamp(i - r, len), w, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
