package com.netease.huatian.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The one back camera of the scan screen, shown in portrait: opens and closes it, runs the
 * preview, hands single preview frames and auto-focus results to a Handler, and knows the square
 * framing rectangle in the middle of the screen where codes are looked for.
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 900;
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point screenResolution;
    private Point cameraResolution;
    private boolean previewing;

    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null && cameraResolution != null) {
                // Frames come in the camera's landscape size.
                Message message = handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
                message.sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = autoFocusHandler;
            autoFocusHandler = null;
            if (handler != null) {
                Message message = handler.obtainMessage(autoFocusMessage, success);
                handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the back camera and shows its preview on the holder's surface.
     *
     * @throws IOException when there is no camera to open or the surface can't take the preview
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("No camera to open");
        }
        camera = opened;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            camera.release();
            camera = null;
            throw e;
        }
        configure(camera);
    }

    public void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
            previewHandler = null;
            autoFocusHandler = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message (obj the YUV bytes, arg1 and arg2
     * its width and height).
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Focuses once; the handler gets message (obj whether it succeeded) 1.5 seconds after.
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                autoFocusHandler = null;
            }
        }
    }

    /**
     * The square in the screen's middle, five eighths of the screen width, where the code is to
     * be held. Null before the camera is opened.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            int size = screenResolution.x * 5 / 8;
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            size = Math.min(size, Math.min(screenResolution.x, screenResolution.y));
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The framing rectangle in the coordinates of a portrait preview frame.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || cameraResolution == null) {
                return null;
            }
            Rect rect = new Rect(frame);
            // The portrait frame is cameraResolution.y wide and cameraResolution.x high.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * The luminance of the framing rectangle in a portrait frame of the given size.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        int left = Math.max(0, Math.min(rect.left, width - 1));
        int top = Math.max(0, Math.min(rect.top, height - 1));
        int cropWidth = Math.min(rect.width(), width - left);
        int cropHeight = Math.min(rect.height(), height - top);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    private void configure(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        // The camera delivers landscape frames; compare with the screen turned on its side.
        Point landscape = new Point(Math.max(screenResolution.x, screenResolution.y),
                Math.min(screenResolution.x, screenResolution.y));
        cameraResolution = findPreviewSize(parameters, landscape);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Some cameras refuse the size; keep what the camera chose.
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null) {
                cameraResolution = new Point(size.width, size.height);
            }
        }
        camera.setDisplayOrientation(90);
    }

    /**
     * The supported preview size nearest the screen's in area with the same orientation.
     */
    private static Point findPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size size = parameters.getPreviewSize();
            return new Point(size.width, size.height);
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        long screenArea = (long) screen.x * screen.y;
        for (Camera.Size size : sizes) {
            if (size.width < size.height) {
                continue;
            }
            long diff = Math.abs((long) size.width * size.height - screenArea);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        if (best == null) {
            best = sizes.get(0);
        }
        return new Point(best.width, best.height);
    }
}
