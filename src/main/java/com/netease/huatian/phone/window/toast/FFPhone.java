/*
 * Shows a view as a system overlay window by adding it straight to the WindowManager. setPosition
 * and setView fill one shared LayoutParams object. show adds the view with those params only after
 * FloatWindowPermissionChecker confirms overlay permission, passing it a hint string resource. The
 * params are read only at addView time, so position or size changes made after a successful show
 * do not reach the window.
 */
package com.netease.huatian.phone.window.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.rom.FloatWindowPermissionChecker;

class FFPhone implements FixedFloatView {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private View view;
    private int windowAnimations;
    private int viewWidth;
    private int viewHeight;
    private final Context context;
    private FloatWindowPermissionChecker permissionChecker = new FloatWindowPermissionChecker();

    FFPhone(Context context, boolean foreground) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // A translucent format lets the overlay have transparent pixels instead of an opaque
        // background.
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setPosition(int gravity, int x, int y) {
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
    }

    @Override
    public void setView(View view, int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        prepareView(view);
    }

    public void prepareView(View view) {
        // Not-touch-modal passes touches outside the window to the windows behind it, and
        // not-focusable keeps key input with the app below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        // Apps on API 26 and later must use TYPE_APPLICATION_OVERLAY for overlays; older versions
        // fall back to TYPE_SYSTEM_ALERT.
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.windowAnimations = windowAnimations;
        this.view = view;
    }

    @Override
    public boolean show() {
        if (permissionChecker.checkPermission(context, ResUtil.getString(R.string.txt_phont_window_hint))){
                windowManager.addView(view, layoutParams);
                return true;
        }else{
            // No view is added when permission is missing, so the caller can call show again
            // later.
            return false;
        }
    }
}
