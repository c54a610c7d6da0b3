/*
 * Shows the float view in an overlay window of its own through the WindowManager. The setters only
 * fill the layout params and the view, so they must be called before init. init adds the window at
 * once when the overlay permission is held, or else after PermissionUtil reports it granted. The
 * added flag guards dismiss and position updates, and x and y mirror the offsets for getX, getY
 * and updateX.
 */
package com.netease.mobidroid.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A float view in its own overlay window; needs the permission to draw over other apps, which it
 * asks for first when missing.
 */
class FloatPhone extends FloatView {
    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final PermissionListener permissionListener;
    private View view;
    private int x;
    private int y;
    private boolean added;

    FloatPhone(Context context, PermissionListener permissionListener) {
        this.context = context;
        this.permissionListener = permissionListener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the app; not touch modal passes touches outside the
        // view to the windows below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.windowAnimations = 0;
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    @Override
    void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    void setView(View view) {
        this.view = view;
    }

    @Override
    void setGravity(int gravity, int xOffset, int yOffset) {
        layoutParams.gravity = gravity;
        layoutParams.x = x = xOffset;
        layoutParams.y = y = yOffset;
    }

    @Override
    void init() {
        if (PermissionUtil.hasPermission(context)) {
            addView();
        } else {
            // The outer permissionListener hears of success only after addView has run.
            PermissionUtil.requestPermission(context, new PermissionListener() {
                @Override
                public void onSuccess() {
                    addView();
                    if (permissionListener != null) {
                        permissionListener.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (permissionListener != null) {
                        permissionListener.onFailure();
                    }
                }
            });
        }
    }

    private void addView() {
        try {
            windowManager.addView(view, layoutParams);
            added = true;
        } catch (RuntimeException e) {
            LogUtil.error("addView failed: " + e);
        }
    }

    @Override
    void dismiss() {
        if (added) {
            windowManager.removeView(view);
            added = false;
        }
    }

    @Override
    void updateXY(int x, int y) {
        layoutParams.x = this.x = x;
        layoutParams.y = this.y = y;
        if (added) {
            // Before the window is added, only the stored position changes, and it takes effect
            // when addView runs.
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    @Override
    void updateX(int x) {
        // Keeps the current y: updateX(40) after an offset of (10, 80) moves the window to (40,
        // 80).
        updateXY(x, y);
    }

    @Override
    int getX() {
        return x;
    }

    @Override
    int getY() {
        return y;
    }
}
