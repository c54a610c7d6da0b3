/*
 * Checks that a double tap on ImageViewTouch and on CropImageView zooms the image to scale 2 and
 * that, once the animation has run out, the image rests where its bounds allow and does not
 * overshoot. Each test lays out a view of known size in an activity, sets a bitmap, double taps,
 * lets the main looper run, then reads the scale and the top of the mapped image rect.
 */
package com.netease.huatian.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {

    /**
     * Two 50 ms taps at one point, starting 150 ms apart, close enough together for the view to
     * read them as a double tap.
     */
    private static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void settle() {
        // Runs for one second of wall time and advances the paused main looper 20 ms per step, so
        // every posted animation frame gets its turn however many steps fit.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** After a double tap zooms in off centre, the image slides back to rest once, not twice as far. */
    @Test
    public void doubleTapLeavesTheImageAtRest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewTouch view = new ImageViewTouch(activity);
        FrameLayout box = new FrameLayout(activity);
        box.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(box);
        // The layout pass has to run before the bitmap is set, so the view knows its 100×100 size
        // when it fits the image.
        shadowOf(Looper.getMainLooper()).idle();
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));

        doubleTap(view, 50, 30);
        settle();

        // The test expects the 100×50 bitmap at scale 2 to be as tall as the 100-pixel view, which
        // leaves 0 as the only resting top.
        assertEquals(2f, view.getScale(), 0.01f);
        assertEquals(0f, view.getMapRect().top, 0.5f);
    }

    /** The same on the crop screen's image: a double tap leaves it covering the crop box from its top. */
    @Test
    public void doubleTapLeavesTheCropImageOnTheCropBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView view = new CropImageView(activity);
        ImageView cropView = new ImageView(activity);
        FrameLayout box = new FrameLayout(activity);
        box.addView(view, new FrameLayout.LayoutParams(100, 200));
        FrameLayout.LayoutParams cropParams = new FrameLayout.LayoutParams(100, 100);
        cropParams.topMargin = 50;
        box.addView(cropView, cropParams);
        view.setCropView(cropView);
        activity.setContentView(box);
        shadowOf(Looper.getMainLooper()).idle();
        view.setImageBitmap(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));

        doubleTap(view, 50, 10);
        settle();

        assertEquals(2f, view.getScale(), 0.01f);
        // The crop box spans y 50 to 150 in the 200-tall view, and the image must settle with its
        // top on the box's top at 50.
        assertEquals(50f, view.getMapRect().top, 0.5f);
    }
}
