/*
 * Draws a colored circle background whose shadow comes from view elevation on Lollipop and later.
 * On earlier versions the shadow is painted by an oval shape with a radial gradient, and the view
 * is enlarged to make room for it.
 */
package com.netease.huatian.widget.view.pulltorefresh.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Circle image view that forwards its animation start and end to a listener
 * and draws its own shadow on platforms without elevation support.
 */
class CircleImageView extends ImageView {

    /**
     * Shadow colors are black with low alpha; the offsets, radius and elevation are in dp and are
     * multiplied by display density.
     */
    private static final int KEY_SHADOW_COLOR = 0x1E000000;
    private static final int FILL_SHADOW_COLOR = 0x3D000000;
    private static final float X_OFFSET = 0f;
    private static final float Y_OFFSET = 1.75f;
    private static final float SHADOW_RADIUS = 3.5f;
    private static final int SHADOW_ELEVATION = 4;

    private Animation.AnimationListener animationListener;
    /**
     * Shadow radius in pixels, shared by the measure pass and the shadow shape.
     */
    int shadowRadius;

    CircleImageView(Context context, int color) {
        super(context);

        // Example at density 2: the Y offset is (int) 3.5 = 3 px, the X offset is 0, shadowRadius
        // is 7 px and the elevation is 8 px.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int shadowYOffset = (int) (density * Y_OFFSET);
        final int shadowXOffset = (int) (density * X_OFFSET);

        shadowRadius = (int) (density * SHADOW_RADIUS);

        ShapeDrawable circle;
        if (supportsElevation()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, SHADOW_ELEVATION * density);
        } else {
            OvalShape oval = new OvalShadow(shadowRadius);
            circle = new ShapeDrawable(oval);
            // Software layer so the paint's shadow layer is rendered for this shape.
            setLayerType(View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
                    KEY_SHADOW_COLOR);
            final int padding = shadowRadius;
            // set padding so the inner image sits correctly within the shadow.
            setPadding(padding, padding, padding, padding);
        }
        // The fill color is set on the drawable's paint in both branches; later recoloring changes
        // only this color.
        circle.getPaint().setColor(color);
        ViewCompat.setBackground(this, circle);
    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before Lollipop the shadow is drawn inside the view, so each side grows by the radius; a
        // 40 px circle becomes 54 px with a radius of 7.
        if (!supportsElevation()) {
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2,
                    getMeasuredHeight() + shadowRadius * 2);
        }
    }

    /**
     * Update the background color of the circle image view.
     * 
     * @param colorRes Color value to fill the circle with.
     */
    @Override
    public void setBackgroundColor(int colorRes) {
        // Only recolors the circle's paint, keeping the shape and shadow; any other background is
        // left untouched.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable)getBackground()).getPaint().setColor(colorRes);
        }
    }

    /**
     * Oval shape that paints a radial shadow circle and then the fill circle over it.
     */
    private class OvalShadow extends OvalShape {
        private RadialGradient gradient;
        private Paint shadowPaint;

        OvalShadow(int shadowRadius) {
            super();
            shadowPaint = new Paint();
            // Writes back to the outer field, so the shape and the view use the same radius.
            CircleImageView.this.shadowRadius = shadowRadius;
            // Builds an initial gradient; onResize rebuilds it whenever the shape is resized.
            updateGradient((int) rect().width());
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            updateGradient((int) width);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleImageView.this.getWidth();
            final int viewHeight = CircleImageView.this.getHeight();
            // Example for a 54 px wide view with radius 7: a shadow circle of radius 27, then a
            // fill circle of radius 20 on top, both centered.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - shadowRadius, paint);
        }

        private void updateGradient(int width) {
            // The gradient is centered at half the width and fades from the fill shadow color to
            // transparent over shadowRadius; CLAMP keeps the edge color beyond that.
            final int diameter = width / 2;
            gradient = new RadialGradient(diameter, diameter, shadowRadius,
                    new int[] {
                            FILL_SHADOW_COLOR, Color.TRANSPARENT
                    }, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }
    }
}
