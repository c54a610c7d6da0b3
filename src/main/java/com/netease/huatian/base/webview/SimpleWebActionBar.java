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
    private Context context2;
    private View rootView2;

    public SimpleWebActionBar(Context context, View view) {
        super(context, view);
        this.context2 = context;
        this.rootView2 = view;
        view.findViewById(R.id.initially_hidden_view).setVisibility(View.INVISIBLE);
    }

    @Override
    public void applyTheme(boolean z) {
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding((Activity) this.context2, this.rootView2);
            if (z) {
                StatusBarCompat.setLightMode((Activity) this.context2);
            } else {
                StatusBarCompat.setDarkMode((Activity) this.context2);
            }
        } else {
            StatusBarCompat.setStatusBarColor((Activity) this.context2, Color.BLACK);
        }
        this.backText.setTextColor(z ? this.themedTitleColor : this.titleColor);
        ((ImageView) this.rootView2.findViewById(R.id.back_image)).setImageResource(z ? R.drawable.back_icon_themed : R.drawable.back_icon);
        setActionImageResource(1, z ? R.drawable.web_action_icon_themed : R.drawable.web_action_icon);
    }

    @Override
    public void setupActions() {
        addActionIcon(1, ResUtil.getString(R.string.web_action_title), R.drawable.web_action_icon_themed);
        setActionVisible(1, true);
    }

    @Override
    public void setTitleRes(int i) {
        setBackgroundColorRes(i);
    }

    @Override
    public void applyAlpha(float f) {
        if (f > 0.0f) {
            if (this.backText.getVisibility() != View.VISIBLE) {
                this.backText.setVisibility(View.VISIBLE);
            }
            this.backText.setAlpha(f);
        } else if (f == 0.0f && this.backText.getVisibility() != View.INVISIBLE) {
            this.backText.setVisibility(View.INVISIBLE);
        }
    }
}
