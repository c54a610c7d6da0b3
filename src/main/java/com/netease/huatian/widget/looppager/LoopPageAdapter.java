/*
 * Pager adapter that fakes endless paging by reporting a hundred times its item count once it
 * holds two or more items, and maps each virtual position back to an item with a modulo. Pages are
 * views built by the subclass's createView. setItems copies the data and notifies the pager.
 * getCount records the real size in lastCount for callers that need it.
 */
package com.netease.huatian.widget.looppager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager无限循环
 */
abstract class LoopPageAdapter<V extends View, D> extends PagerAdapter {
    private int lastCount;
    private List<D> items = new ArrayList<>();

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        lastCount = items.size();
        if (items.size() < 2) {
            //如果只有1个或是0个就不需要无限轮播
            return items.size();
        }
        return items.size() * 100;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //实际对应的位置
        int index = position % items.size();
        V itemView = createView(items.get(index));
        container.addView(itemView, 0);
        // The view itself is the page key, which is why isViewFromObject compares view and object by identity.
        return itemView;
    }



    /**
     * Returning POSITION_NONE makes the pager discard and recreate every page after
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setItems(List<D> items) {
        if (this.items != items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }
        // 更新view
        notifyDataSetChanged();
    }

    protected abstract V createView(D item);

    public int getLastCount() {
        return lastCount;
    }
}
