/*
 * Gives callers one floating-window API and picks the backend when constructed: FFPhone, which
 * adds an overlay window, or FFToast, which reuses a Toast's window. The setters pass straight
 * through and return this for chaining. After the first successful show the window stays attached,
 * and hide and later show calls only switch the view between INVISIBLE and VISIBLE.
 */
package com.netease.huatian.phone.window.toast;

import android.content.Context;
import android.os.Build;
import android.view.View;

public class FFWindow {
    private FixedFloatView floatView;
    /**
     * floatView.show is called only while this is true, and it becomes false only when that call
     * succeeds.
     */
    private boolean hidden = true;
    private boolean visible;
    private View view;

    public FFWindow(Context context) {
        this(context, 0);
    }

    public FFWindow(Context context, int windowType) {
        // Types 0 and 1 use FFPhone on API 25 (N_MR1) and later and FFToast below it, and differ
        // only in the flag passed to FFPhone. Type 2 and 3 always use FFPhone, and 4 always uses
        // FFToast. Any other value leaves floatView null.
        switch (windowType) {
            case 0: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    floatView = new FFPhone(context, true);
                } else {
                    floatView = new FFToast(context);
                }
                break;
            }
            case 1: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    floatView = new FFPhone(context, false);
                } else {
                    floatView = new FFToast(context);
                }
                break;
            }
            case 2: {
                floatView = new FFPhone(context, true);
                break;
            }
            case 3: {
                floatView = new FFPhone(context, false);
                break;
            }
            case 4: {
                floatView = new FFToast(context);
                break;
            }
        }
    }

    public void hide() {
        // Before the first successful show there is no window to hide, so nothing happens.
        if (hidden) {
            return;
        }
        if (visible) {
            view.setVisibility(View.INVISIBLE);
            visible = false;
        }
    }

    public FFWindow setPosition(int gravity, int x, int y) {
        floatView.setPosition(gravity, x, y);
        return this;
    }

    public FFWindow setView(View view, int w, int h) {
        floatView.setView(view, w, h);
        this.view = view;
        return this;
    }

    public FFWindow show() {
        if (hidden) {
            boolean success = floatView.show();
            // On failure hidden stays true, so the next show tries to attach again.
            if (success) {
                hidden = false;
                visible = true;
            }
        } else {
            if (visible) {
                return this;
            }
            view.setVisibility(View.VISIBLE);
            visible = true;
        }
        return this;
    }
}
