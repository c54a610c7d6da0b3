/*
 * Button that applies a fixed look (background drawable, blue 17sp centred text, elevation and
 * translation Z) through setupView, which every constructor calls. Tapping it opens
 * ExperimentVarListActivity from the button's own context.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.netease.mobidroid.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FloatActionButton extends AppCompatButton implements View.OnClickListener {
    public FloatActionButton(Context context) {
        super(context);
        setupView();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupView() {
        setOnClickListener(this);
        setBackgroundResource(R.drawable.float_button_background);
        setText("版本");
        // The size is in scaled pixels, so it follows the user's font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        setTextColor(Color.parseColor("#FF0076FF"));
        setGravity(Gravity.CENTER);
        // Elevation and translation Z are given in pixels, not dp, so the shadow depth varies with
        // screen density.
        setElevation(6);
        setTranslationZ(4);
    }

    @Override
    public void onClick(View v) {
        ExperimentVarListActivity.start(getContext());
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }
}
