/*
 * Fragment for a page about raising charm; it builds no view, since onCreateViewNR returns null
 * and initViews does nothing.
 */
package com.netease.huatian.charm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.base.fragment.BaseFragment;

/**
 * @description 提高魅力值的页面
 */

public class CharmPromote extends BaseFragment {

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return null;

    }

    @Override
    public void initViews(View view) {
    }
}
