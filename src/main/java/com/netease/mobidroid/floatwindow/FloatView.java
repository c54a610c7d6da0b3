/*
 * Base of the windows a float view can live in; subclasses take size, view and gravity before init
 * shows the window.
 */
package com.netease.mobidroid.floatwindow;

import android.view.View;

/**
 * The window that holds a float window's view.
 */
abstract class FloatView {
    abstract void setSize(int width, int height);

    abstract void setView(View view);

    abstract void setGravity(int gravity, int xOffset, int yOffset);

    abstract void init();

    abstract void dismiss();

    /**
     * By default a window doesn't move and its position reads as 0.
     */
    void updateXY(int x, int y) {
    }

    void updateX(int x) {
    }

    int getX() {
        return 0;
    }

    int getY() {
        return 0;
    }
}
