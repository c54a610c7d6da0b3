package com.netease.mobidroid.floatwindow;

import android.view.View;

/**
 * A float window built by FloatWindow.Builder.
 */
public abstract class IFloatWindow {
    public abstract void show();

    public abstract void hide();

    abstract void dismiss();

    public abstract View getContentView();
}
