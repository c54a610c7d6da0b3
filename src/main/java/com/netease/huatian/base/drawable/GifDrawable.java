package com.netease.huatian.base.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.netease.huatian.module.msgsender.GifContainersPool;
import com.netease.huatian.utils.GifContainer;

import java.lang.ref.WeakReference;

/**
 * Draws a GIF resource frame by frame, picking the frame by elapsed time as GifImageView does.
 * While it animates, each draw asks the host view to draw again.
 */
public class GifDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private GifContainer gifContainer;
    private Bitmap currentFrame;
    private WeakReference<View> hostView;
    private long startTime = 0;

    /**
     * Loads the GIF through the shared container pool; the first frame is shown until drawing
     * starts.
     */
    public void loadResource(Context context, int resId) {
        gifContainer = GifContainersPool.getInstance(context).getGifContainer(resId);
        currentFrame = gifContainer != null ? gifContainer.getFirstFrame() : null;
        startTime = 0;
    }

    /**
     * The view that shows this drawable, invalidated for every following frame.
     */
    public void setHostView(View view) {
        hostView = view != null ? new WeakReference<View>(view) : null;
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = 0;
        if (gifContainer != null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = uptimeMillis;
            }
            duration = gifContainer.getDuration();
            int tick = (int) ((uptimeMillis - startTime) % (duration == 0 ? 1 : duration));
            Bitmap bitmap = gifContainer.getFrameByTime(tick);
            // Without a frame for this tick the previous frame stays.
            if (bitmap != null) {
                currentFrame = bitmap;
            }
        }
        if (currentFrame != null) {
            canvas.drawBitmap(currentFrame, null, getBounds(), paint);
        }
        View view = hostView != null ? hostView.get() : null;
        if (view != null && duration > 0) {
            view.postInvalidateOnAnimation();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return currentFrame != null ? currentFrame.getWidth() : 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return currentFrame != null ? currentFrame.getHeight() : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
