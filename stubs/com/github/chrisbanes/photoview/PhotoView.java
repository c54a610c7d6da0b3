// Stand-in for PhotoView (com.github.chrisbanes.photoview), not on Maven Central: an ImageView that
// zooms (scale 1-3, double tap toggles, pinch scales) through its image matrix.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PhotoView extends AppCompatImageView {
    public static final float MIN_SCALE = 1f;
    public static final float MAX_SCALE = 3f;

    private float scale = 1f;
    private float focusX;
    private float focusY;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) return true;
                focusX = e.getX();
                focusY = e.getY();
                // Double tap only toggles between 1 and 2 here, whereas PhotoView cycles through
                // its minimum, medium and maximum scales (1, 1.75, 3). Here the zoom still runs
                // when a listener set through setOnDoubleTapListener returns false; in PhotoView
                // that listener replaces the default double-tap zoom.
                setScale(scale > MIN_SCALE ? MIN_SCALE : 2f, true);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapListener != null) return doubleTapListener.onSingleTapConfirmed(e);
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                setScale(scale * detector.getScaleFactor(), false);
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        setScale(scale, false);
    }

    public void setScale(float scale, boolean animate) {
        // A scale outside 1 to 3 is clamped here, and animate is ignored so the change is
        // immediate; PhotoView throws IllegalArgumentException for a scale outside its min and
        // max, and animates when asked.
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        applyMatrix();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = 1f;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /** Fits the image in the view (centred), then zooms by scale around the focus point. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) return;
        int dw = Math.max(1, d.getIntrinsicWidth()), dh = Math.max(1, d.getIntrinsicHeight());
        float fit = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
        Matrix m = new Matrix();
        m.postScale(fit, fit);
        m.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        m.postScale(scale, scale, scale == 1f ? getWidth() / 2f : focusX, scale == 1f ? getHeight() / 2f : focusY);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pinch and tap gestures are handled: dragging never pans a zoomed image here, unlike
        // PhotoView.
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
