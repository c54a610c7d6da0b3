/*
 * Text view that, once its text is hidden, draws a red stroke into an off-screen copy of a
 * drawable, one step per frame. A line runs along the top, a half circle turns down at the right
 * end, the line runs back along the bottom, and a left half circle closes the loop. After that,
 * only the finished bitmap is drawn. While showText is true it draws as a normal TextView.
 * onLayout supplies the width and radius that every drawing step uses.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.huatian.R;

public class RecordCircleView extends TextView {
    private int circleSize;

    /**
     * Created lazily on the first animated frame with the canvas size, then reused.
     */
    private RectF bounds;//位图绘制区域的边界
    private Bitmap bitmap;
    private Canvas bufferCanvas;

    private int width;
    private int radius;
    private Paint paint;
    private int startX;
    private int positionX;
    private int lineY;
    private int arcSweep;
    /**
     * Pixels moved per line frame; drawSweep also converts it into degrees of arc.
     */
    private int step = 10;

    private boolean showText = true;
    private boolean isResetting;
    private boolean isFinished = false;
    private boolean isReversed;


    /** 帧刷新时间延迟,单位ms*/
    private int frameDelay;
    private long lastFrameTime;


    public RecordCircleView(Context context) {
        super(context);
        initPaint(null);
    }


    /**
     * Grows the arc by step × 180 / (3 × radius) degrees in integer math, e.g. radius 30 gives 20
     * degrees per frame. Reversed draws the right half of a circle starting at the top; otherwise
     * it draws the left half starting at the bottom. The rects are inset by 2 to meet lines drawn
     * at y = 2 and y = 2r − 2.
     */
    private void drawSweep(Canvas canvas, boolean isReversed) {
        int startAngle;
        RectF rectF;
        if (isReversed) {
            startAngle = -90;
            rectF = new RectF(width - circleSize - 2, 2, width - 2, circleSize - 2);
        } else {
            startAngle = 90;
             rectF = new RectF(2, 2, circleSize - 2, circleSize - 2);
        }
        arcSweep = arcSweep + step * 180 / (3 * radius);
        // At 180 degrees the full half circle is drawn and the arc resets; finishing the left-hand
        // arc marks the whole animation finished.
        if (arcSweep >= 180) {
            canvas.drawArc(rectF, startAngle, 180, false, paint);
            resetArc();
            if (!isReversed) {
                isFinished = true;
            }
            return;
        } else {
            canvas.drawArc(rectF, startAngle, arcSweep, false, paint);
        }

    }
    /** 若反向,则由右向左缩短直线,否则,则由左向右延伸*/
    private void drawLine(Canvas canvas) {
        if (isReversed) {
            startX = width - radius;
            positionX = positionX - step;
            lineY = radius*2-2;
        } else {
            startX = radius;
            positionX = positionX + step;
            lineY = 2;
        }
        canvas.drawLine(startX, lineY, positionX, lineY, paint);
        isResetting = false;
    }

    private void initPaint(AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        new Paint();

        // Copied into a mutable ARGB_8888 bitmap so a Canvas can draw on it; strokes build up
        // frame by frame because the buffer is never cleared.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lucky_voice_press)
                .copy(Bitmap.Config.ARGB_8888, true);
        bufferCanvas = new Canvas(bitmap);
    }


    private void resetArc() {
        arcSweep = 0;
        isResetting = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long drawStartTime = System.currentTimeMillis();
        int actualDelay = (int) (drawStartTime - lastFrameTime);

        if (showText) {
            super.onDraw(canvas);
        } else {
            if (isFinished) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            } else {
                // A turn happens once positionX passes either end of the straight section, except
                // on the frame right after an arc completes, which draws a line step first.
                boolean isTurningBack = (positionX > (width - radius) || positionX < radius) && !isResetting;
                if (isTurningBack) {
                    isReversed = positionX > (width - radius);
                    drawSweep(bufferCanvas, positionX > (width-radius));
                } else {
                    drawLine(bufferCanvas);
                }
                if (bounds == null) {
                    bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                }
                canvas.drawBitmap(bitmap, null, bounds, paint);

                lastFrameTime = System.currentTimeMillis();

                int drawUseTime = (int) (lastFrameTime - drawStartTime);
                // Time by which the last frame gap overran frameDelay is taken off the next wait,
                // e.g. frameDelay 40, gap 50 and draw time 5 give a delay of 40 − 5 − 10 = 25 ms.
                int needDelay = actualDelay - frameDelay < 0 ? 0 : (actualDelay - frameDelay);
                int delay = frameDelay - drawUseTime - needDelay;

                // Each unfinished frame schedules the next invalidate, so the loop continues until
                // isFinished is set.
                if (delay > 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    }, delay);
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }

            }
        }
    }

    public void setMaxTime(int maxTime){
    }

    /**
     * The circle's diameter is the view's height, and the straight section runs between x = radius
     * and x = width − radius.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        circleSize = bottom - top;
        radius = circleSize / 2;
    }

    public RecordCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    public RecordCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }
}
