package com.netease.mobidroid.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A float view shown as a toast that doesn't time out: needs no overlay permission, can't be
 * dragged.
 */
class FloatToast extends FloatView {
    private final Toast toast;
    private int width;
    private int height;

    FloatToast(Context context) {
        toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
    }

    @Override
    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    void setView(View view) {
        toast.setView(view);
    }

    @Override
    void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    void init() {
        toast.show();
    }

    @Override
    void dismiss() {
        toast.cancel();
    }
}
