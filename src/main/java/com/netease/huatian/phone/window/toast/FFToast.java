/*
 * Shows a view as a floating window by borrowing a Toast's internal TN object through reflection.
 * setView installs the view on the Toast, and reflectToastFields then reads TN, caches its show
 * method, rewrites its window LayoutParams and hands it the view. show then invokes TN's show
 * directly through SensitiveWrapper. setView must therefore run before show, because tnObject and
 * showMethod are filled only there.
 */
package com.netease.huatian.phone.window.toast;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class FFToast implements FixedFloatView {
    private Toast toast;
    private Object tnObject;
    private Method showMethod;
    private int viewWidth;
    private int viewHeight;
    private int windowAnimations;

    FFToast(Context context) {
        this.toast = new Toast(context);
    }

    private void reflectToastFields() {
        try {
            Field tnField = this.toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            this.tnObject = tnField.get(this.toast);
            this.showMethod = this.tnObject.getClass().getMethod("show");
            // The result is discarded; the lookup only makes the method stop in the catch when TN
            // has no hide method.
            this.tnObject.getClass().getMethod("hide");
            Field paramsField = this.tnObject.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) paramsField.get(this.tnObject);
            // Same flags as the WindowManager path, so touches outside the window pass through and
            // the window never takes focus.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.width = viewWidth;
            params.height = viewHeight;
            params.windowAnimations = windowAnimations;
            Field nextViewField = this.tnObject.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            // TN displays mNextView, so the Toast's view is placed there before TN's show is
            // called.
            nextViewField.set(this.tnObject, toast.getView());
        } catch (Exception e) {
            // Any failure stops the remaining steps, and fields already set keep their values. If
            // showMethod is still null, show fails into its own catch and returns false.
            L.error(e);
        }
    }

    @Override
    public void setPosition(int gravity, int x, int y) {
        toast.setGravity(gravity, x, y);
    }

    @Override
    public void setView(View view, int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        applyView(view);
    }

    public void applyView(View view) {
        toast.setView(view);
        reflectToastFields();
    }

    @Override
    public boolean show() {
        try {
            SensitiveWrapper.invokeSensitive(showMethod, tnObject, new Object[0],
                    "com/netease/huatian/phone/window/toast/FFToast.class:show:()Z");
            return true;
        } catch (Exception e) {
            L.error(e);
        }
        return false;
    }
}
