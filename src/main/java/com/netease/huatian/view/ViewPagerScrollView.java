/*
 * A ScrollView subclass with only the attribute-set constructor; it adds no behaviour of its own.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ViewPagerScrollView extends ScrollView{
    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
