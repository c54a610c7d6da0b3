/*
 * Fragment with its view callbacks in place that inflates no layout of its own and sets nothing
 * up.
 */
package com.netease.huatian.module.profile.verify.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.base.fragment.BaseFragment;

public class VerifyInfoFragment extends BaseFragment {


    @Override
    public View onCreateViewNR(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * Hands the created view to initViews, which has no body here, so creating the view leaves it
     * unchanged.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
    }
}
