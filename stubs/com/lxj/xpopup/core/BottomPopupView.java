// Stand-in for XPopup (com.lxj.xpopup), not on Maven Central: a popup laid over the activity's
// content with a dimmed background; a bottom popup slides its layout in at the bottom.
package com.lxj.xpopup.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    protected FrameLayout bottomPopupContainer;

    public BottomPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        bottomPopupContainer = new FrameLayout(getContext());
        bottomPopupContainer.setClickable(true);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(bottomPopupContainer, lp);
        int layout = getImplLayoutId();
        if (layout != 0) LayoutInflater.from(getContext()).inflate(layout, bottomPopupContainer, true);
    }

    @Override
    protected void onShow() {
        bottomPopupContainer.setTranslationY(bottomPopupContainer.getHeight());
        bottomPopupContainer.animate().translationY(0).setDuration(250).start();
    }
}
