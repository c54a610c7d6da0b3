/*
 * Draws two filled four-point shapes that morph with progress from 0 to 1. At 0 they are
 * rectangles baseSize wide and arrowHeight tall, arrowSpacing apart. At 1 the spacing is 0 and
 * each is arrowHeight/2 wide, and their inner top corners meet to form one triangle. draw rebuilds
 * the paths each time, centers them in the bounds and rotates them about the center.
 */
package com.netease.huatian.module.loveclass.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class PlayDrawable extends Drawable {
    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    private boolean mirrored;
    private float progress;
    private float baseSize;
    private float width;
    private float height;
    private float arrowHeight;
    private float arrowSpacing;

    public PlayDrawable(Context context, int fillColor) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // A 48dp base makes the shapes 3 times that tall and 0.8 times that apart.
        this.setBaseSize(this.dp(context, 48));
    }

    private float dp(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        // Returns an unrounded float with 0.5 added, unlike an integer dp conversion.
        return density * value + 0.5f;
    }

    private void setBaseSize(float baseSize) {
        this.baseSize = baseSize;
        arrowHeight = baseSize * 3f;
        arrowSpacing = baseSize * 0.8f;
    }

    public void buildPaths(float spacing, float width) {
        // Paths rise from y=0 to -arrowHeight; progress slides the left shape's top-left corner
        // from 0 to width and the right shape's top-right corner from start to end, so at 1 both
        // share the apex (width, -arrowHeight).
        float startLeft = lerp(0, width, progress);
        float start = 2 * width + spacing;
        float end = spacing + width;
        float startRight = lerp(start, end, progress);
        leftPath.moveTo(0, 0);
        leftPath.lineTo(startLeft, -arrowHeight);
        leftPath.lineTo(width, -arrowHeight);
        leftPath.lineTo(width, 0);
        leftPath.close();
        rightPath.moveTo(end, 0);
        rightPath.lineTo(end, -arrowHeight);
        rightPath.lineTo(startRight, -arrowHeight);
        rightPath.lineTo(start, 0);
        rightPath.close();
    }

    public void draw(@NonNull Canvas canvas) {
        // buildPaths only appends, so without rewinding, shapes from earlier frames would pile up.
        this.leftPath.rewind();
        this.rightPath.rewind();
        float spacing = lerp(this.arrowSpacing, 0, progress);
        float offset = lerp(this.baseSize, arrowHeight / 2, progress);
        this.buildPaths(spacing, offset);
        canvas.save();
        // Adds a rightward shift of up to arrowHeight/8 at progress 1.
        canvas.translate(lerp(0, arrowHeight / 8, progress), 0);
        float p = mirrored ? 1 - progress : progress;
        float angle = mirrored ? 90 : 0;
        // Not mirrored, the angle goes from 0 to 90 degrees; mirrored, it goes from 180 at
        // progress 0 down to 90 at progress 1.
        canvas.rotate(lerp(angle, 90 + angle, p), width / 2, height / 2);
        // Centers the total width, offset*2+spacing, horizontally, and shifts down by half the
        // height, since the paths extend upward.
        canvas.translate(
                width / 2 - (offset * 2 + spacing) / 2,
                height / 2 + arrowHeight / 2);
        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
        canvas.restore();
    }

    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        // width and height give the pivot and center measured from (0,0), so draw assumes the
        // bounds start at the origin, as PlayButton sets them.
        width = this.bounds.width();
        height = this.bounds.height();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        this.invalidateSelf();
    }

    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
