/*
 * Builds the decode hints once in the constructor, then runs a thread that prepares a looper,
 * creates a DecodeHandler with those hints and loops until that handler gets QUIT. A latch makes
 * getHandler block until run has assigned the handler, so other threads do not get it before it
 * exists. The thread must be started before getHandler is called, or the caller waits forever.
 */
package com.netease.huatian.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread frames are decoded on, with a looper of its own. Without formats given it looks for
 * QR codes and the common product and industrial barcodes.
 */
final class DecodeThread extends Thread {

    private final IViewFinderViewActivity finderView;
    private final Hashtable<DecodeHintType, Object> hints;
    /**
     * Counted down once, right after the handler field is set; the latch's happens-before edge
     * also makes that field visible to the waiting thread.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(IViewFinderViewActivity finderView, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {
        super("scan-decode");
        this.finderView = finderView;
        hints = new Hashtable<>(3);
        // An empty list is treated like null, so the default set of formats applies.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (resultPointCallback != null) {
            // Lets the reader report candidate points while it searches a frame.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }

    /**
     * Waits until the thread has made its handler.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the handler, which may still be null, is
            // returned at once.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before the handler is made, since a Handler created on a thread
        // without a looper throws.
        Looper.prepare();
        handler = new DecodeHandler(finderView, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
