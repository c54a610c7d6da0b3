/*
 * Owns the single floating button drawn over other apps during a call and tracks whether it is
 * attached to the system window manager. showWindow first checks the overlay permission; if it is
 * missing it waits for the user's confirmation and the next activity change, then retries. Once
 * added, the button is dragged by PhoneWindowTouchListener, and a click removes it and reopens the
 * call screen. hideWindow detaches it, and isAdded keeps both calls idempotent.
 */
package com.netease.huatian.phone.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.PhoneUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.phone.PhoneActivity;
import com.netease.huatian.rom.FloatWindowPermissionChecker;
import com.netease.music.ifloat.FloatLifecycle;

public class PhoneWindowManager {
    private static PhoneWindowManager instance;
    FloatWindowPermissionChecker permissionChecker = new FloatWindowPermissionChecker();
    Button floatButton;
    boolean isAdded = false;

    /**
     * Synchronized lazy singleton so concurrent first calls share one instance.
     */
    public static synchronized PhoneWindowManager getInstance() {
        if (instance == null)
            instance = new PhoneWindowManager();
        return instance;
    }

    WindowManager windowManager;
    private PhoneWindowManager() {
        windowManager = (WindowManager) AppUtil.getSystemService(
                Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams createLayoutParams(int x, int y, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Picks the overlay window type by API level, since newer releases require
        // TYPE_APPLICATION_OVERLAY for windows over other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        else
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Not focusable, so key input keeps going to the app underneath the button.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-left gravity, x and y are offsets in pixels from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        params.format = PixelFormat.RGBA_8888;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        return params;
    }

    public void hideWindow() {
        L.log("phone_floating_window", "PhoneWindowManager#hideWindow mIsAdd ? " + String.valueOf(isAdded));
        if (isAdded) {
            try {
                // Cleared before removal so a failed removal still leaves the state as not added;
                // the exception is logged and swallowed.
                isAdded = false;
                windowManager.removeViewImmediate(floatButton);
                L.log("phone_floating_window", "PhoneWindowManager#hideWindow success");
            } catch (Exception e) {
                L.error(e);
                L.log("phone_floating_window", "PhoneWindowManager#hideWindow fail with exception : " + e.toString());
            }
        }
    }


    public void showWindow(final Context context) {
        // A false result means permission is missing; after the user confirms, the window is shown
        // on the next activity change.
        if (!permissionChecker.checkPermissionWithListener(FloatLifecycle.getTopActivity(), ResUtil.getString(R.string.txt_phont_window_hint), new FloatWindowPermissionChecker.OnClickListener() {
            @Override
            public void onConfirmed() {
                // 授权后等到下一次 Activity 切换时再显示悬浮窗
                FloatLifecycle.addActivityChangedListener(new FloatLifecycle.OnActivityChangedListener() {
                    @Override
                    public void onActivityChanged(Activity top) {
                        // Removed first so the listener fires only once, then showWindow retries
                        // with the new top activity as context.
                        FloatLifecycle.removeActivityChangedListener(this);
                        showWindow(top);
                    }
                });
            }
        }))
            return;
        // The button is created once and reused across show and hide cycles.
        if (null == floatButton) {
            floatButton = new Button(context);
            floatButton.setMinimumHeight(DpAndPxUtils.dpToPx(65));
            floatButton.setMinimumWidth(DpAndPxUtils.dpToPx(65));
            floatButton.setBackgroundResource(R.drawable.btn_phone_window);
        }
        // Prevents adding the same view twice, which the window manager rejects.
        if (isAdded)
            return;
        Rect visibleScreenSize = PhoneUtils.getVisibleScreenRect();
        // Places the 65dp button 15dp from the visible right edge and 100dp above the bottom; on a
        // 1080x1920 screen at density 3, x = 1080 - 195 - 45 = 840 and y = 1920 - 195 - 300 =
        // 1425.
        int x = visibleScreenSize.left + visibleScreenSize.width() - DpAndPxUtils.dpToPx(65) - DpAndPxUtils.dpToPx(15);
        int y = visibleScreenSize.top + visibleScreenSize.height() - DpAndPxUtils.dpToPx(65) - DpAndPxUtils.dpToPx(100);
        int width = DpAndPxUtils.dpToPx(65);
        int height = DpAndPxUtils.dpToPx(65);
        WindowManager.LayoutParams params = createLayoutParams(x, y, width, height);
        // API 17 gets a system-level window type instead of the one chosen by createLayoutParams.
        if (Build.VERSION.SDK_INT == 17) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        windowManager.addView(floatButton, params);
        // The listener is attached after addView because it reads the button's window layout
        // params.
        PhoneWindowTouchListener phoneWindowTouchListener = new PhoneWindowTouchListener(floatButton, windowManager);
        floatButton.setOnTouchListener(phoneWindowTouchListener);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWindow();
                // Uses the context given to this showWindow call to bring the call screen back.
                PhoneActivity.reopenPhoneFragment(context);
            }
        });
        isAdded = true;
    }
}
