/*
 * Draws a circle filled with an animatable color, with a PlayDrawable on top, and keeps the view
 * square and clipped to an oval. The COLOR property lets an animator drive setColor, which
 * invalidates. onSizeChanged passes the new size to both the circle and the drawable.
 */
package com.netease.huatian.module.loveclass.music.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.netease.huatian.R;

public class PlayButton extends FrameLayout {
    /**
     * Goes through the private getter and setter, so property animators can change the fill
     * without any public accessor.
     */
    public static final Property<PlayButton, Integer> COLOR =
        new Property<PlayButton, Integer>(
            Integer.class, "color") {
        @Override
        public Integer get(PlayButton object) {
            return object.getColor();
        }

        @Override
        public void set(PlayButton object, Integer value) {
            object.setColor(value);
        }
    };
    private int color;
    private int width;
    private int height;
    private final Paint paint = new Paint();
    private final PlayDrawable drawable;

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns it back on.
        this.setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        drawable = new PlayDrawable(context, getResources()
                .getColor(R.color.action_bar_color));
        // Together with verifyDrawable, this lets the drawable's invalidateSelf redraw this view.
        drawable.setCallback(this);
    }

    private void applyOutline() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            this.setClipToOutline(true);
        }
    }

    private int getColor() {
        return color;
    }

    private void setColor(int value) {
        color = value;
        this.invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        // The radius is half the smaller side: 100x80 gives 40.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        drawable.draw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the smaller side as a square: 120x80 becomes 80x80.
        int size = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
        this.setMeasuredDimension(size, size);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawable.setBounds(0, 0, w, h);
        width = w;
        height = h;
        // Re-applied on each size change; below API 21 nothing is clipped.
        applyOutline();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return drawable == who || super.verifyDrawable(who);
    }
}
