/*
 * Renders text as a QR code bitmap with ZXing. It encodes at the requested square size with UTF-8,
 * crops the matrix to the code's enclosing rectangle, and surrounds it with the given padding.
 * Each module then maps to an opaque black or white ARGB pixel. An encoding error is logged and
 * the result is null.
 */
package com.netease.huatian.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.huatian.common.log.L;

import java.util.HashMap;
import java.util.Map;

public class QRCodeGenerateUtils {
    public static Bitmap encodeQrBitmap(String content, int size, int padding) {
        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Cropping removes the writer's own border, so the bitmap side is the enclosing width
            // plus 2 × padding, not size. For example, size 300 with a 270-module-pixel code and
            // padding 10 gives 290×290.
            matrix = withMargin(matrix, padding);
            int rectW = matrix.getWidth();
            int rectH = matrix.getHeight();
            // Pixels are stored row by row, with index y * rectW + x.
            int[] pixels = new int[rectW * rectH];
            for (int y = 0; y < rectH; y++) {
                for (int x = 0; x < rectW; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * rectW + x] = 0xff000000;
                    } else {
                        pixels[y * rectW + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(rectW, rectH, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, rectW, 0 , 0, rectW, rectH);
        } catch (WriterException e) {
            L.logException(e);
        }
        return bitmap;
    }
    //rect[] {leftCornerX, leftCornerY, width, height}
    private static BitMatrix withMargin(BitMatrix matrix, int padding) {
        int margin = padding * 2;
        int[] rect = matrix.getEnclosingRectangle();
        int width = rect[2] + margin;
        int height = rect[3] + margin;

        BitMatrix result = new BitMatrix(width, height);
        result.clear();
        for (int x = padding; x < width - padding; ++x) {
            for (int y = padding; y < height - padding; ++y) {
                // Shifts result coordinates back into the source. For example, with padding 10 and
                // rect[0] = 15, result x = 10 reads source x = 15.
                if (matrix.get(x - padding + rect[0], y - padding + rect[1])) {
                    result.set(x, y);
                }
            }
        }
        return result;
    }
}
