/*
 * Inflates a fourteen-box day layout and keeps its TextViews in order, looked up by the resource
 * names day_1 to day_14. setDay fills the first given number of boxes with the selected background
 * and white text, and resets the rest to the normal background with red text.
 */
package com.netease.huatian.module.luckydraw.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

public class DrawDayView extends ConstraintLayout {

    private List<TextView> dayViews;

    public DrawDayView(Context context) {
        this(context, null);
    }

    public DrawDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewGroup.inflate(context, R.layout.draw_day_view, this);
        initDayViews();
    }

    private void initDayViews() {
        dayViews = new ArrayList<>();
        // Resolves ids by name at runtime, so the list order follows the numbers in the ids, not
        // the layout order.
        for (int i = 0; i < 14; i ++) {
            Resources resources = getResources();
            TextView dayView = (TextView) findViewById(resources.getIdentifier("day_" + (i + 1), "id", getContext().getPackageName()));
            dayViews.add(dayView);
        }
    }

    public void setDay(int day) {
        // Clamps to 0..14, e.g. 20 fills all boxes and -3 fills none.
        if (day < 0) {
            day = 0;
        } else if (day > dayViews.size()) {
            day = dayViews.size();
        }

        // Restyles every box, not just the changed ones, so repeated calls with a smaller day
        // clear earlier highlights.
        for (int i = 0; i < dayViews.size(); i++) {
            TextView dayView = dayViews.get(i);
            if (i < day) {
                dayView.setBackground(getResources().getDrawable(R.drawable.lucky_draw_day_text_selected_bg));
                dayView.setTextColor(Color.WHITE);
            } else {
                dayView.setBackground(getResources().getDrawable(R.drawable.lucky_draw_day_text_normal_bg));
                dayView.setTextColor(getResources().getColor(R.color.color_primary_red));
            }
        }
    }
}
