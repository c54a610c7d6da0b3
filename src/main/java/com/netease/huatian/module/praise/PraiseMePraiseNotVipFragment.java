/*
 * Screen shown to non-VIP users on the given-praise tab: a single button opens the VIP purchase
 * flow and both entering the screen and tapping the button are logged.
 */
package com.netease.huatian.module.praise;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;

public class PraiseMePraiseNotVipFragment extends BaseFragment {

    public static PraiseMePraiseNotVipFragment getFragment() {
        return new PraiseMePraiseNotVipFragment();
    }


    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initViews(View rootView) {
        rootView.findViewById(R.id.btn_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source "praise_list_by_me" is one of the two values
                // PraiseViewPageFragment.onPayResult accepts to switch the tabs to VIP content.
                if (getContext() == null) return;
                VipMemberProductFragment.startWithBuyFrom(getContext(), "praise_list_by_me", null, "svip_praise");
                AnchorUtil.onEvent("i_praise_click");
            }
        });
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praise_me_no_vip_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        AnchorUtil.onEvent("i_praise_enter");
    }
}
