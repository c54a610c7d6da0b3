/*
 * Runs on the decode thread's looper and turns each DECODE message into one decoding attempt. The
 * message carries a landscape preview frame, which is rotated to portrait, binarized and passed to
 * a ZXing MultiFormatReader. The outcome goes to the handler the screen returns from getHandler:
 * DECODE_SUCCEEDED with the Result and a thumbnail bitmap, or DECODE_FAILED. A QUIT message stops
 * this thread's looper, which ends the Looper.loop call in DecodeThread.run.
 */
package com.netease.huatian.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.netease.huatian.zxing.camera.CameraManager;

import java.util.Hashtable;

/**
 * Decodes the preview frames on the decode thread and reports each outcome to the screen's
 * handler.
 */
final class DecodeHandler extends Handler {

    private final IViewFinderViewActivity finderView;
    /**
     * One reader serves every frame; its hints are set once here, and it is reset after each
     * attempt.
     */
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(IViewFinderViewActivity finderView, Hashtable<DecodeHintType, Object> hints) {
        this.finderView = finderView;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case CaptureActivityHandler.DECODE:
                // arg1 and arg2 carry the frame's width and height, in that order.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.QUIT:
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The frame is landscape and the screen portrait, so the luminance plane is turned a quarter
     * clockwise before it is read.
     */
    private void decode(byte[] data, int width, int height) {
        Handler target = finderView.getHandler();
        // A frame shorter than width*height cannot hold a full luminance plane, so it is reported
        // as a failure instead of being read past its end.
        if (data == null || data.length < width * height) {
            if (target != null) {
                Message.obtain(target, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            }
            return;
        }
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y of the portrait image; e.g. width
                // 4, height 3: (0,0) lands at index 0*3+3-0-1 = 2, the top-right corner of the
                // 3-wide result.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;

        Result rawResult = null;
        // The source is built from the rotated plane, so width and height are passed swapped.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, rotatedWidth, rotatedHeight);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decodeWithState uses the hints already set on the reader instead of setting them
            // again for each frame.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // nothing in this frame
        } finally {
            // Runs on success and on failure, so no reader state carries over into the next frame.
            multiFormatReader.reset();
        }

        // Decoding still runs when the screen has no handler; the result is then dropped.
        if (target == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(target, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail pixels are ARGB ints whose row stride equals the thumbnail width,
            // which matches the arguments createBitmap gets.
            int[] pixels = source.renderThumbnail();
            int thumbWidth = source.getThumbnailWidth();
            int thumbHeight = source.getThumbnailHeight();
            Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
            bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, barcode);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(target, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
