/*
 * Contract shared by FFPhone and FFToast: position it, set the view and size, then show it.
 */
package com.netease.huatian.phone.window.toast;

import android.view.View;

interface FixedFloatView {
    void setPosition(int gravity, int x, int y);

    void setView(View view, int w, int h);

    boolean show();
}
