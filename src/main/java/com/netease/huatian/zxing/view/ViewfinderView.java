/*
 * Draws the viewfinder over the camera preview, taking the framing rectangle from CameraManager
 * and drawing nothing while there is none. With no result bitmap, onDraw paints the mask and the
 * eight corner bars, moves the scan line one step and draws the result points. It then asks to
 * redraw just the frame after ANIMATION_DELAY, which keeps the animation running. With a result
 * bitmap it paints the picture into the frame and stops. Points come from the decode side through
 * addPossibleResultPoint and are handed over under the view's lock; each draw shows the new batch
 * plus a faded copy of the previous one.
 */
package com.netease.huatian.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.netease.huatian.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle, marks its
 * corners, runs a scan line down it and dots the points the decoder has found. Once a code is
 * read, the frame shows its picture instead.
 */
public final class ViewfinderView extends View {

    /**
     * 16 ms between redraws gives about 60 per second.
     */
    private static final long ANIMATION_DELAY = 16L;
    /**
     * Colours are ARGB; the mask used behind a result is more opaque than the live mask.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int RESULT_COLOR = 0xB0000000;
    private static final int CORNER_COLOR = 0xFF00CC66;
    private static final int LASER_COLOR = 0xFF00CC66;
    private static final int POINT_COLOR = 0xC0FFFF00;
    /**
     * Cap on pending points; once it is exceeded, the oldest are dropped until half this number
     * remain.
     */
    private static final int MAX_RESULT_POINTS = 20;
    private static final int LASER_STEP_DP = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap resultBitmap;
    /**
     * -1 lies above any frame, so the first draw places the line at the top.
     */
    private int laserTop = -1;
    /**
     * Replaced with a new list on each draw that finds points; guarded by the view's lock because
     * points are added from another thread.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<>(5);
    /**
     * The batch shown on the previous draw, drawn faded; null when that draw found none.
     */
    private List<ResultPoint> lastPossibleResultPoints;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
        // Four rectangles cover the areas above, left of, right of and below the frame; the +1 on
        // the right and bottom edges keeps the frame's own last column and row unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Alpha is set after the colour, so the bitmap is drawn at 0xA0/0xFF, about 63%
            // opacity.
            paint.setAlpha(0xA0);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            // No delayed invalidate here, so the view stays still until drawViewfinder invalidates
            // it.
            return;
        }

        // Sizes are in dp scaled by density; e.g. at density 2 the corner bars are 32 px long and
        // 8 px thick.
        int cornerLength = (int) (16 * density);
        int cornerWidth = (int) (4 * density);
        paint.setColor(CORNER_COLOR);
        // Each corner gets one horizontal and one vertical bar, both flush with the frame's outer
        // edges.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // The scan line moves down the frame and starts again at the top.
        if (laserTop < frame.top || laserTop >= frame.bottom - cornerWidth) {
            // The line restarts just below the top bars when it has not been placed yet, lies
            // above the frame, or has reached the bottom bars. E.g. top 100, bottom 400, density
            // 2: it starts at 108 and steps 6 px per draw. It reaches 396, which is 392 or more,
            // so the next draw sends it back to 108.
            laserTop = frame.top + cornerWidth;
        } else {
            laserTop += (int) (LASER_STEP_DP * density);
        }
        paint.setColor(LASER_COLOR);
        // At least one pixel tall, so the line still shows on low-density screens.
        int laserHeight = Math.max(1, (int) (2 * density));
        canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + laserHeight, paint);

        drawResultPoints(canvas, frame);

        // Only the frame area is invalidated, since nothing outside it moves.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * The points come in preview-frame coordinates; they are scaled onto the framing rectangle.
     */
    private void drawResultPoints(Canvas canvas, Rect frame) {
        CameraManager cameraManager = CameraManager.get();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        List<ResultPoint> currentPossible;
        List<ResultPoint> currentLast;
        // The lists are swapped under the lock, so points added while drawing go into the new list
        // and are shown on the next draw.
        synchronized (this) {
            currentPossible = possibleResultPoints;
            currentLast = lastPossibleResultPoints;
            // An empty batch keeps the list and clears the faded one, so old dots disappear one
            // draw after new points stop.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
            }
        }
        // The swap above has already happened, so a missing preview rectangle still moves the
        // batch on.
        if (previewFrame == null || previewFrame.width() == 0 || previewFrame.height() == 0) {
            return;
        }
        // E.g. a frame 600 px wide over a preview rectangle 300 wide gives scaleX 2, so a point at
        // x 50 is drawn 100 px right of frame.left.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();
        paint.setColor(POINT_COLOR);
        float radius = 3 * density;
        for (ResultPoint point : currentPossible) {
            canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, radius, paint);
        }
        if (currentLast != null) {
            paint.setAlpha(0x50);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, radius / 2, paint);
            }
            // Full opacity is restored after the faded dots.
            paint.setAlpha(0xFF);
        }
    }

    /**
     * Back to the live viewfinder.
     */
    public void drawViewfinder() {
        Bitmap old = resultBitmap;
        resultBitmap = null;
        if (old != null) {
            // The field is cleared before the bitmap is recycled, so the view no longer refers to
            // it.
            old.recycle();
        }
        invalidate();
    }

    /**
     * Shows the picture of the code just read in the frame.
     */
    public void drawResultBitmap(Bitmap barcode) {
        // The view keeps this bitmap until drawViewfinder, which recycles it.
        resultBitmap = barcode;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possibleResultPoints.add(point);
            int size = possibleResultPoints.size();
            if (size > MAX_RESULT_POINTS) {
                // E.g. at 21 points, 21 - 10 = 11 of the oldest are removed, leaving the newest
                // 10.
                possibleResultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
        // postInvalidate can be called from any thread, including the decoder thread that the
        // point callback runs on.
        postInvalidate();
    }
}
