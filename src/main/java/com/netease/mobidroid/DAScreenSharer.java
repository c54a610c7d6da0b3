/*
 * Obtains MediaProjection permission and mirrors the screen through a VirtualDisplay into an
 * ImageReader. Frames are saved as JPEG files and their paths are sent to a connected VTrack.
 * onNewIntent either reuses a live projection or starts a looper thread and asks for permission.
 * onActivityResult prepares storage, builds the display and registers a stop callback, then
 * finishes and notifies the grant listener kept in DAConfig. Static fields keep the projection and
 * its state across activity instances, and the handler thread receives frame and stop callbacks
 * until its looper quits.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.util.DisplayMetrics;
import android.view.Display;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mobidroid.floatwindow.PermissionUtil;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.visualization.VTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 用于接收启动信息，并捕获屏幕
 */
@Instrumented
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DAScreenSharer extends Activity {

    /**
     * Tags the permission request so onActivityResult can ignore other results.
     */
    private static final int REQUEST_CODE = 100;
    private MediaProjectionManager projectionManager;
    private VirtualDisplay virtualDisplay;
    private Display display;
    private static String screenshotDir;  // 截屏文件存储路径
    private int screenWidth;  // 屏幕宽度
    private int screenHeight;  // 屏幕高度
    private int densityDpi;
    private ImageReader imageReader;
    private Handler handler;  //动态设置的handler
    /**
     * Starting at -1 lets the first frame pass the 300 ms check.
     */
    private long lastCaptureTime = -1;  // 最后一次截图时间, 防止频繁截图。
    private static int screenshotIndex;

    //当前启动MediaProjection已经失效，需要重新启动录屏窗口
    private static boolean projectionUnavailable;
    /**
     * Static, so a later onNewIntent on a new instance can reuse the projection while
     * projectionUnavailable is false.
     */
    public static MediaProjection mediaProjection;

    /**
     * 通过接口回调通知截屏已经授权
     */
    private void notifyScreenShotGranted() {
        // With no listener set, nothing is notified.
        DATracker.OnScreenShotGrantListener listener = DAConfig.getInstance().getOnScreenShotGrantListener();
        if (listener != null) {
            listener.onGranted();
        }
    }

    /**
     * 暂停可视化跟踪
     */
    private void stopVisualTrack() {
        // The VTrack is paused only while it is connected.
        VTrack vTrack = DATracker.getTrackerIfEnabled().getVTrack();
        if (vTrack != null && vTrack.isConnected()) {
            vTrack.pause();
        }
    }

    /**
     * 创建虚拟显示器VirtualDisplay
     */
    private void startVirtualDisplay() {
        Point surfaceSize = new Point();
        // Real size includes the system bars, so the capture covers the whole physical screen.
        this.display.getRealSize(surfaceSize);

        this.screenWidth = surfaceSize.x;
        this.screenHeight = surfaceSize.y;
        // Closes any previous reader before replacing it.
        if (imageReader != null) imageReader.close();
        // A one-image buffer holds only the newest frame, which acquireLatestImage in the listener
        // takes.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        // Screen content is drawn onto the reader's surface, and display callbacks run on the
        // looper thread behind handler.
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "da_screencap", screenWidth, screenHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
    }

    /**
     * 调用录屏监听
     */
    private void onCaptureReady() {
        // The grant listener runs before visual tracking is paused.
        notifyScreenShotGranted();
        stopVisualTrack();
    }

    /**
     * 启动录屏
     *
     * @param context 上下文
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DAScreenSharer.class);
        // NEW_TASK is required when starting an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 申请录屏权限
     */
    private void requestCapturePermission() {
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;

        // A denied request gives null here, and then the looper thread started in onNewIntent is
        // shut down.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection != null) {
            File externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir != null) {
                // Screenshots go in an app-specific external folder; if it cannot be created,
                // projectionUnavailable is set so the next onNewIntent asks for permission again.
                screenshotDir = externalFilesDir.getAbsolutePath() + "/screenshots";
                File storeDirectory = new File(screenshotDir);
                if (!storeDirectory.exists()) {
                    boolean success = storeDirectory.mkdirs();
                    if (!success) {
                        projectionUnavailable = true;
                        LogUtil.error("DA.ScreenSharer", "failed to create file storage directory.");
                        return;
                    }
                }
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                densityDpi = metrics.densityDpi;
                display = getWindowManager().getDefaultDisplay();
                // densityDpi and display must be set before startVirtualDisplay reads them.
                startVirtualDisplay();
                projectionUnavailable = false;
                // The stop callback runs on the same handler thread as frame callbacks.
                mediaProjection.registerCallback(new MediaProjectionStopCallback(), handler);
                finish();  //结束当前activity
                onCaptureReady();
            } else {
                projectionUnavailable = true;
                LogUtil.error("DA.ScreenSharer", "failed to create file storage directory, getExternalFilesDir is null.");
            }
        } else if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            LogUtil.error("DA.ScreenSharer", "stopping projection.");
            // Cleanup is posted so it runs on the frame thread after any frame callback in
            // progress; quitting that looper ends the thread.
            handler.post(new Runnable() {
                public void run() {
                    // Marks the projection stale so the next onNewIntent requests permission
                    // again.
                    projectionUnavailable = true;
                    if (virtualDisplay != null) virtualDisplay.release();
                    if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);
                    if (imageReader != null) imageReader.close();
                    mediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {


        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                // Acquired before the throttle check so even a skipped frame is closed in finally,
                // keeping the one-slot reader free for the next frame.
                image = reader.acquireLatestImage();
                if (!isCaptureDue()) {
                    return;
                }

                if (image != null) {
                    Bitmap bitmap = imageToBitmap(image);
                    String filename = saveBitmap(bitmap);
                    dispatchScreenshot(filename);
                    LogUtil.verbose("DA.ScreenSharer", "Screen captured and dispatched.");
                }
            } catch (Exception e) {
                LogUtil.warnWithThrowable("DA.ScreenSharer", "Error onImageAvailable ", e);
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }

        /**
         * 判断截图的时机是否合适
         *
         * @return true-截图时机合适，false-截图时机不合适
         */
        private boolean isCaptureDue() {
            // Frames within 300 ms of the last dispatched one are dropped; one arriving 250 ms
            // after it is skipped, one at 300 ms is kept.
            return System.currentTimeMillis() - lastCaptureTime >= 300L;
        }

        /**
         * 转换成Bitmap
         * 使用window信息，PixelFormat.RGBA_8888格式
         * @param image image
         * @return image对应的bitmap
         */
        private Bitmap imageToBitmap(@NonNull Image image) {
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows may be wider than the visible width, and the extra bytes become extra pixel
            // columns so the bitmap matches the buffer. For example, width 1080, pixel stride 4
            // and row stride 4352 give 32 bytes of padding and a bitmap 1088 pixels wide.
            int rowPadding = rowStride - pixelStride * screenWidth;

            Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
            // The padding columns remain at the bitmap's right edge.
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        }

        /**
         * 截屏分发
         *
         * @param filePath 文件路径
         */
        private void dispatchScreenshot(String filePath) {
            // The time is recorded even when no VTrack is connected, so throttling applies either
            // way.
            lastCaptureTime = System.currentTimeMillis();
            VTrack vTrack = DATracker.getTrackerIfEnabled().getVTrack();
            if (isVisualTrackActive()) {
                vTrack.sendScreenUpdate(filePath);
            }
        }

        private boolean isVisualTrackActive() {
            VTrack vTrack = DATracker.getTrackerIfEnabled().getVTrack();
            return vTrack != null && vTrack.isConnected();
        }

        /**
         * 将截图保存为 jpeg 文件，并回收 bitmap
         *
         * @param bitmap 截图
         * @return 截图的jpeg文件路径
         */
        private String saveBitmap(@NonNull Bitmap bitmap) throws FileNotFoundException {
            String filePath = screenshotDir + "/myscreen_" + screenshotIndex + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                // Writes a JPEG at quality 100 into the directory set in onActivityResult.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap is recycled even if writing fails, so callers must not use it after
                // this call.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return filePath;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(),"onCreate#(Landroid/os/Bundle;)V",null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da_activity_screen_sharer);
        // Without the permission PermissionUtil checks, a dialog is shown instead of starting
        // visual debug; the capture request itself starts in onNewIntent.
        if (!PermissionUtil.hasPermission(getApplicationContext())) {
            Dialogs.showPermissionDialog(this);
        } else {
            DATracker.getTrackerIfEnabled().startVisualDebug();
        }
        TraceMachine.exitMethod();
    }

    /**
     * 录屏不可用时重新申请录屏权限，否则直接通知已授权
     *
     * @param intent 意图
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new looper thread and a fresh permission request are needed when no projection exists
        // or the last one stopped; otherwise the existing capture is reused.
        if (mediaProjection == null || projectionUnavailable) {
            this.projectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Quits the previous handler thread before a new one replaces it.
            if (handler != null) handler.getLooper().quitSafely();
            // The thread prepares its own looper and creates handler on it, so frame and stop
            // callbacks run off the main thread.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    handler = new Handler();
                    Looper.loop();
                }
            }.start();

            requestCapturePermission();
        } else {
            // Finishes and notifies at once, the same way as after a fresh grant.
            finish();
            onCaptureReady();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this activity's start and stop to ApplicationStateMonitor, matching the call in
        // onStop.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(),"onStart#()V",null,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(),"onStop#()V",null,this);
    }
}
