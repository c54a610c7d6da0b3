/*
 * Runs the scan loop on the thread that creates it. The constructor starts the decode thread and
 * the preview, then restartPreviewAndDecode asks CameraManager for one frame, sent to the decode
 * thread as DECODE, and starts focusing. The decode thread answers with DECODE_SUCCEEDED or
 * DECODE_FAILED; a failure asks for the next frame, a success stops asking and hands the result to
 * finderView. PREVIEW means a frame is being sought, SUCCESS means waiting for RESTART_PREVIEW,
 * and DONE, set by quitSynchronously, makes the loop stop.
 */
package com.netease.huatian.zxing.decoding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.netease.huatian.zxing.camera.CameraManager;
import com.netease.huatian.zxing.view.ViewfinderResultPointCallback;

import java.util.Vector;

/**
 * Runs the scan on the screen's main thread: keeps the camera focusing, hands preview frames to
 * the decode thread one at a time until one holds a code, then gives the result to the screen.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE and QUIT go to the decode thread's handler; the other codes are handled here.
     */
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int RESTART_PREVIEW = 5;
    static final int RETURN_SCAN_RESULT = 6;
    static final int QUIT = 7;

    static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final Activity activity;
    private final IViewFinderViewActivity finderView;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(Activity activity, IViewFinderViewActivity finderView,
                                  Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        this.finderView = finderView;
        decodeThread = new DecodeThread(finderView, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(finderView.getViewfinderView()));
        decodeThread.start();
        // SUCCESS lets the guard in restartPreviewAndDecode pass, so the first round starts.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again and again while looking for a code.
                if (state == State.PREVIEW) {
                    // CameraManager sends AUTO_FOCUS back 1.5 seconds after each focus, so
                    // focusing repeats only while in PREVIEW and stops after a success or quit.
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // No new frame is asked for, so scanning pauses until RESTART_PREVIEW arrives.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                // The bitmap is null when the decode thread put none in the bundle.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                finderView.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // Nothing found in that frame: try the next one.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            case RETURN_SCAN_RESULT:
                // obj must be an Intent, or the cast throws.
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, waiting for the thread to end.
     */
    public void quitSynchronously() {
        // DONE is set first so a pending AUTO_FOCUS or RESTART_PREVIEW finds no state to act on.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
        quit.sendToTarget();
        try {
            // Waits at most half a second; if the thread is still running the method returns
            // anyway.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it ended, so none reach the screen after
        // the scan stopped.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Only from SUCCESS: a restart while a frame is being decoded or after quit is ignored,
        // keeping a single frame request at a time.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            finderView.drawViewfinder();
        }
    }
}
