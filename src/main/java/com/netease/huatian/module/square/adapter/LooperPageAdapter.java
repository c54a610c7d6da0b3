package com.netease.huatian.module.square.adapter;

import android.support.v4.view.PagerAdapter;

/**
 * Pager adapter whose pages repeat a smaller set of real items.
 */
public abstract class LooperPageAdapter extends PagerAdapter {

    // number of real items behind the looping pages
    public abstract int getRealCount();
    // maps a pager position to the position of the real item
    public abstract int toRealPosition(int position);
}
