/*
 * Full-screen guide overlay that dims everything with a translucent black fill, draws holeBitmap
 * scaled into holeRect with a guide arrow centred above it, and reports the first horizontal swipe
 * to a SlideListener. Drawing needs holeRect and holeBitmap to be set, since onDraw reads both on
 * every pass. Touch handling compares the down and up points of each gesture and, once a swipe is
 * seen, stops the view being clickable and fires the listener at most once.
 */
package com.netease.huatian.module.index.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;

public class HoleView extends View {

    private Rect holeRect;
    private Bitmap holeBitmap;
    private Paint paint;

    public HoleView(Context context) {
        super(context);
        init();
    }

    public HoleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HoleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        // Being clickable makes the superclass consume ACTION_DOWN, so this view keeps receiving
        // the gesture through ACTION_UP and touches do not reach views below.
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha 0xb2 gives black at about 70 percent opacity over the whole view.
        canvas.drawColor(0xb2000000);
        Rect src = new Rect(0, 0, holeBitmap.getWidth(), holeBitmap.getHeight());
        canvas.drawBitmap(holeBitmap, src, holeRect, paint);

        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_recommend_love_test_guide);
        Rect arrawSrc = new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
        // The arrow keeps its natural pixel size, is centred horizontally, and its bottom edge
        // sits 20 dp above the top of holeRect.
        Rect arrawDes = new Rect(getWidth() / 2 - arrowBitmap.getWidth() / 2, holeRect.top - DpAndPxUtils.dpToPx(20) - arrowBitmap.getHeight(), getWidth() / 2 + arrowBitmap.getWidth() / 2, holeRect.top - DpAndPxUtils.dpToPx(20));
        canvas.drawBitmap(arrowBitmap, arrawSrc, arrawDes, paint);
    }

    private float downX;
    private float downY;
    private SlideListener slideListener;
    private boolean slideTriggered;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // A swipe counts only when horizontal travel beats vertical travel and exceeds 100
                // px; e.g. down at x 300 and up at x 150 is a left swipe.
                if (Math.abs(downX - upX) > Math.abs(downY - upY)) {
                    if (Math.abs(downX - upX) > 100) {
                        // slideTriggered is never reset here, so the listener fires at most once
                        // for the life of this view.
                        setClickable(false);
                        if (!slideTriggered && slideListener != null) {
                            if (downX - upX > 0) {
                                slideListener.onSlideLeft();
                            } else {
                                slideListener.onSlideRight();
                            }
                            slideTriggered = true;
                        }
                    }
                }
                break;
        }
        // The superclass result decides whether the rest of the gesture is delivered while the
        // view is clickable.
        return super.onTouchEvent(event);
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface SlideListener {
        void onSlideLeft();

        void onSlideRight();
    }

}
