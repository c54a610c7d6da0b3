// Stand-in for FlycoTabLayout (com.flyco.tablayout), not on Maven Central: a row of text tabs with
// an indicator under the selected one.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {
    private final LinearLayout tabsContainer;
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabSelectListener listener;
    private int currentTab;
    private float textSizeSp = 14;
    private int textSelectColor = Color.BLACK;
    private int textUnselectColor = Color.GRAY;
    private int indicatorColor = Color.BLACK;
    private int indicatorGravity = Gravity.BOTTOM;
    private float indicatorHeightDp = 2;
    private float indicatorWidthDp = -1;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        // The tl_ attributes in the layout XML are never read in this stub, so styling comes only
        // from the field defaults and the setters; CommonTabLayout reads its styling from those
        // attributes.
        super(context, attrs);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabData(ArrayList<CustomTabEntity> entities) {
        if (entities == null || entities.isEmpty()) throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        tabEntities.clear();
        tabEntities.addAll(entities);
        notifyDataSetChanged();
    }

    /** Rebuilds the tab views from the tab data. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            // Only the title is shown; the selected and unselected icon ids of the entity are
            // ignored here, while CommonTabLayout shows those icons beside the title by default.
            tab.setText(tabEntities.get(i).getTabTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) listener.onTabSelect(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    public void setCurrentTab(int currentTab) {
        // The indicator jumps straight to the new tab on the next draw; CommonTabLayout slides it
        // there by default.
        this.currentTab = currentTab;
        updateTabStyles();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTextsize(float sp) { textSizeSp = sp; updateTabStyles(); }
    public void setTextSelectColor(int color) { textSelectColor = color; updateTabStyles(); }
    public void setTextUnselectColor(int color) { textUnselectColor = color; updateTabStyles(); }
    public void setIndicatorColor(int color) { indicatorColor = color; invalidate(); }
    public void setIndicatorGravity(int gravity) { indicatorGravity = gravity; invalidate(); }
    public void setIndicatorHeight(float dp) { indicatorHeightDp = dp; invalidate(); }
    public void setIndicatorWidth(float dp) { indicatorWidthDp = dp; invalidate(); }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
        }
        invalidate();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || indicatorHeightDp <= 0) return;
        float width = indicatorWidthDp < 0 ? tab.getWidth() : dp(indicatorWidthDp);
        float left = tab.getLeft() + (tab.getWidth() - width) / 2f;
        float h = dp(indicatorHeightDp);
        float top = indicatorGravity == Gravity.TOP ? 0 : getHeight() - h;
        indicatorPaint.setColor(indicatorColor);
        canvas.drawRect(left, top, left + width, top + h, indicatorPaint);
    }
}
