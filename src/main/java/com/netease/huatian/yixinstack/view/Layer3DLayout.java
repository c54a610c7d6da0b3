package com.netease.huatian.yixinstack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One layer of the card stack: it wraps its card as its first child. Layer3DHelper places the
 * layer in depth (a layer further back is smaller and lower) and moves the front layer while it
 * is dragged or flung.
 */
public class Layer3DLayout extends FrameLayout {

    /**
     * Each step back shrinks the layer by this fraction and moves it down by DEPTH_OFFSET_DP.
     */
    private static final float DEPTH_SCALE_STEP = 0.05f;
    private static final float DEPTH_OFFSET_DP = 8f;

    private int mLayerIndex;

    public Layer3DLayout(Context context) {
        super(context);
    }

    public Layer3DLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Layer3DLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLayerIndex() {
        return mLayerIndex;
    }

    /**
     * 0 is the front layer. The drag offset and rotation are cleared, so the layer rests at its
     * place in the stack.
     */
    public void setLayerIndex(int layerIndex) {
        mLayerIndex = layerIndex;
        float scale = 1f - DEPTH_SCALE_STEP * layerIndex;
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(0f);
        setTranslationY(layerIndex * DEPTH_OFFSET_DP * getResources().getDisplayMetrics().density);
        setRotation(0f);
        setAlpha(1f);
    }

    /**
     * Moves the front layer with the finger: it follows the offset and tilts by up to 15 degrees
     * as it nears the side of the screen.
     */
    public void setDragOffset(float dx, float dy) {
        setTranslationX(dx);
        setTranslationY(dy);
        int width = getWidth();
        if (width > 0) {
            setRotation(15f * dx / width);
        }
    }
}
