package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows one bitmap through a matrix the finger moves: drag to pan, pinch or
 * double tap to zoom. The matrix is the base matrix (the bitmap fitted to the view, see
 * computeBaseMatrix) followed by the user's zoom and pan. When the finger lifts, the image is
 * slid back into place by centerAnimated.
 */
public class ImageViewTouch extends ImageView {

    protected static final float DEFAULT_ANIMATION_DURATION = 300f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    protected final RotateBitmap rotateBitmap = new RotateBitmap(null);

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    private float maxZoom = 1f;
    private Runnable onLayoutRunnable;
    /** The slide centerAnimated has running; a new slide replaces it. */
    protected Runnable centerRunnable;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (rotateBitmap.getBitmap() == null || scaleDetector.isInProgress()) {
                    return false;
                }
                panBy(-distanceX, -distanceY);
                setImageMatrix(getImageViewMatrix());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (rotateBitmap.getBitmap() == null) {
                    return false;
                }
                float target = getScale() > 1f ? 1f : Math.min(DOUBLE_TAP_ZOOM, maxZoom);
                zoomTo(target, e.getX(), e.getY());
                centerAnimated(true, true, DEFAULT_ANIMATION_DURATION);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (rotateBitmap.getBitmap() == null) {
                    return false;
                }
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rotateBitmap.getBitmap() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getScale() < 1f) {
                zoomTo(1f, getWidth() / 2f, getHeight() / 2f);
            }
            centerAnimated(true, true, DEFAULT_ANIMATION_DURATION);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        } else if (changed && rotateBitmap.getBitmap() != null) {
            computeBaseMatrix(rotateBitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setBitmap(bm, true);
    }

    /**
     * Shows the bitmap fitted to the view by computeBaseMatrix; resetSupp drops the user's zoom
     * and pan. Before the first layout the work waits for onLayout.
     */
    public void setBitmap(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setBitmap(bitmap, resetSupp);
                }
            };
            return;
        }
        super.setImageBitmap(bitmap);
        rotateBitmap.setBitmap(bitmap);
        rotateBitmap.setRotation(0);
        if (bitmap != null) {
            computeBaseMatrix(rotateBitmap, baseMatrix);
        } else {
            baseMatrix.reset();
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        maxZoom = computeMaxZoom();
    }

    /**
     * Like setBitmap, then moves the image into its resting place at once.
     */
    public void showBitmap(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    showBitmap(bitmap, resetSupp);
                }
            };
            return;
        }
        setBitmap(bitmap, resetSupp);
        if (bitmap != null) {
            center(true, true);
        }
    }

    /**
     * The bitmap fitted inside the view and centred, enlarged at most 2 times.
     */
    protected void computeBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        if (w <= 0 || h <= 0) {
            return;
        }
        float widthScale = Math.min(viewWidth / w, 2.0f);
        float heightScale = Math.min(viewHeight / h, 2.0f);
        float scale = Math.min(widthScale, heightScale);
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    /**
     * Four times the larger of the bitmap-to-view ratios, at least 1.
     */
    protected float computeMaxZoom() {
        if (rotateBitmap.getBitmap() == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        float fw = (float) rotateBitmap.getWidth() / getWidth();
        float fh = (float) rotateBitmap.getHeight() / getHeight();
        return Math.max(1f, Math.max(fw, fh) * 4);
    }

    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The bitmap's bounds in view coordinates.
     */
    public RectF getMapRect() {
        RectF rect = new RectF(0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    protected void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    /**
     * Zooms about (centerX, centerY), kept between 1/2 and the maximum zoom.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(0.5f, Math.min(scale, maxZoom));
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The pan that brings the image to rest: centred on an axis where it is smaller than the
     * view, otherwise with no gap at its edges. flags gets 1 left, 2 right, 4 top, 8 bottom for the
     * edges moved (3 or 12 when centred).
     */
    private int computeCenterDelta(boolean horizontal, boolean vertical, PointF delta) {
        RectF rect = getMapRect();
        float height = rect.height();
        float width = rect.width();
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        int flags = 0;
        delta.set(0, 0);
        if (vertical) {
            if (height < viewHeight) {
                delta.y = (viewHeight - height) / 2 - rect.top;
                flags |= 12;
            } else if (rect.top > 0) {
                delta.y = -rect.top;
                flags |= 4;
            } else if (rect.bottom < viewHeight) {
                delta.y = viewHeight - rect.bottom;
                flags |= 8;
            }
        }
        if (horizontal) {
            if (width < viewWidth) {
                delta.x = (viewWidth - width) / 2 - rect.left;
                flags |= 3;
            } else if (rect.left > 0) {
                delta.x = -rect.left;
                flags |= 1;
            } else if (rect.right < viewWidth) {
                delta.x = viewWidth - rect.right;
                flags |= 2;
            }
        }
        return flags;
    }

    /**
     * Moves the image to rest at once; returns the edges moved (see computeCenterDelta), 15
     * without a bitmap.
     */
    protected int center(boolean horizontal, boolean vertical) {
        if (rotateBitmap.getBitmap() == null) {
            return 15;
        }
        PointF delta = new PointF();
        int flags = computeCenterDelta(horizontal, vertical, delta);
        panBy(delta.x, delta.y);
        setImageMatrix(getImageViewMatrix());
        return flags;
    }

    /**
     * Slides the image to rest over aniTime milliseconds, one step per frame, in place of any slide
     * still running.
     */
    protected void centerAnimated(boolean horizontal, boolean vertical, final float aniTime) {
        if (rotateBitmap.getBitmap() == null) {
            return;
        }
        removeCallbacks(centerRunnable);
        final PointF delta = new PointF();
        computeCenterDelta(horizontal, vertical, delta);
        if (delta.x == 0 && delta.y == 0) {
            return;
        }
        if (aniTime <= 0) {
            panBy(delta.x, delta.y);
            setImageMatrix(getImageViewMatrix());
            return;
        }
        final long startTime = System.currentTimeMillis();
        post(centerRunnable = new Runnable() {
            float movedX;
            float movedY;

            @Override
            public void run() {
                float elapsed = Math.min(aniTime, System.currentTimeMillis() - startTime);
                float targetX = delta.x * elapsed / aniTime;
                float targetY = delta.y * elapsed / aniTime;
                panBy(targetX - movedX, targetY - movedY);
                setImageMatrix(getImageViewMatrix());
                movedX = targetX;
                movedY = targetY;
                if (elapsed < aniTime) {
                    post(this);
                }
            }
        });
    }
}
