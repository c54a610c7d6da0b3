/*
 * Action bar for web pages, built on ActionBarHelper. At creation it makes the initially hidden
 * view invisible. It adds one action icon under id 1. It switches status-bar mode, back-text
 * colour and the back and action icons between a themed set and a plain set. applyAlpha fades the
 * back text and hides it at zero.
 */
package com.netease.huatian.base.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.R;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.view.ResUtil;

public class SimpleWebActionBar extends ActionBarHelper implements WebFragmentStyleProxy.IActionBar {

    private final int titleColor = ResUtil.getColor(R.color.web_title_text);

    private final int themedTitleColor = ResUtil.getColor(R.color.web_title_text_themed);
    private Context context;
    private View rootView;

    public SimpleWebActionBar(Context context, View view) {
        super(context, view);
        this.context = context;
        this.rootView = view;
        view.findViewById(R.id.initially_hidden_view).setVisibility(View.INVISIBLE);
    }

    @Override
    public void applyTheme(boolean themed) {
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding((Activity) this.context, this.rootView);
            if (themed) {
                StatusBarCompat.setLightMode((Activity) this.context);
            } else {
                StatusBarCompat.setDarkMode((Activity) this.context);
            }
        } else {
            StatusBarCompat.setStatusBarColor((Activity) this.context, Color.BLACK);
        }
        this.backText.setTextColor(themed ? this.themedTitleColor : this.titleColor);
        ((ImageView) this.rootView.findViewById(R.id.back_image)).setImageResource(themed ? R.drawable.back_icon_themed : R.drawable.back_icon);
        // Id 1 is the action that setupActions adds.
        setActionImageResource(1, themed ? R.drawable.web_action_icon_themed : R.drawable.web_action_icon);
    }

    @Override
    public void setupActions() {
        addActionIcon(1, ResUtil.getString(R.string.web_action_title), R.drawable.web_action_icon_themed);
        setActionVisible(1, true);
    }

    @Override
    public void setTitleRes(int color) {
        setBackgroundColorRes(color);
    }

    @Override
    public void applyAlpha(float alpha) {
        if (alpha > 0.0f) {
            if (this.backText.getVisibility() != View.VISIBLE) {
                this.backText.setVisibility(View.VISIBLE);
            }
            this.backText.setAlpha(alpha);
        } else if (alpha == 0.0f && this.backText.getVisibility() != View.INVISIBLE) {
            this.backText.setVisibility(View.INVISIBLE);
        }
    }
}
