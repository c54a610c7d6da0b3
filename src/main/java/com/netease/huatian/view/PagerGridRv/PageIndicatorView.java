/*
 * Shows a centered horizontal row of small views, one per page, each backed by a drawable
 * resource. setPageCount rebuilds the row with every dot unselected and then marks the first one;
 * setSelectedPage repaints each dot so only the one at the given index uses the selected drawable.
 * Dot size and margin start in dp and are turned into pixels once, during construction.
 */
package com.netease.huatian.view.PagerGridRv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout {

    private Context context = null;
    /**
     * Holds dp only until init converts it in place; after that it is a pixel value. setDotSize
     * stores its argument unconverted, and the next setPageCount uses it.
     */
    private int dotSize = 7;     // dp
    private int margin = 7;     // dp
    private List<View> dots = null;
    private int selectedResId;
    private int unselectedResId;

    public PageIndicatorView(Context context)
    {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;

        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        dotSize = DpAndPxUtils.dpToPx(dotSize);
        margin = DpAndPxUtils.dpToPx(margin);

        // 默认的指示点图片，可改成自己的。
        setDotDrawables(R.drawable.prop_presence_online, R.drawable.prop_presence_invisible);
    }

    public void setPageCount(int pages)
    {
        if(dots == null)
        {
            dots = new ArrayList<View>();
        }
        else
        {
            // Clearing both the list and the children keeps index i of dots matched to the i-th
            // child when the row is rebuilt.
            dots.clear();
            removeAllViews();
        }

        // All dots share one LayoutParams, so size and margin changes only reach dots made by a
        // later call.
        LinearLayout.LayoutParams marginLp = new LinearLayout.LayoutParams(dotSize, dotSize);
        marginLp.setMargins(margin, margin, margin, margin);

        for(int i = 0; i < pages; i++)
        {
            View img= new View(context);
            img.setBackgroundResource(unselectedResId);
            addView(img, marginLp);
            dots.add(img);
        }

        // With zero or negative pages the loop adds nothing, and no dot is selected.
        if(dots.size() > 0)
        {
            dots.get(0).setBackgroundResource(selectedResId);
        }
    }

    public void setDotDrawables(int selectResId, int unselectResId)
    {
        this.selectedResId = selectResId;
        this.unselectedResId = unselectResId;
    }

    public void setDotSize(int size)
    {
        this.dotSize = size;
    }

    public void setMargins(int margin)
    {
        this.margin = margin;
    }

    public void setSelectedPage(int position)
    {
        // dots stays null until setPageCount runs, so call that first. A position outside
        // 0..size-1 leaves every dot unselected.
        for(int i = 0; i < dots.size(); i++)
        {
            if(i == position)
            {
                dots.get(i).setBackgroundResource(selectedResId);
            }
            else
            {
                dots.get(i).setBackgroundResource(unselectedResId);
            }
        }
    }

}
