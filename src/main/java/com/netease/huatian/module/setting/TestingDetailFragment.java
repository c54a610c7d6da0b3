/*
 * Debug screen that shows a text passed in its arguments and can report push registration state.
 * The caller must put the text under DETAIL_TXT in the arguments bundle; initViews reads it once
 * the view is created. The submit button gathers the subscribe state of each registration id known
 * to NGPushManager. It records that state together with the push device id as a statistic.
 */
package com.netease.huatian.module.setting;

import android.os.Bundle;
import com.netease.huatian.common.utils.view.ResUtil;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.module.conversation.ElkNGPushBean;
import com.netease.huatian.module.conversation.NGPushManager;
import com.netease.pushclient.PushManager;

public class  TestingDetailFragment extends BaseFragment {
    public static final String DETAIL_TXT = "detail_txt";
    public TestingDetailFragment() {}
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.detail_test));
        initViews(view);
    }

    @Override
    public void initViews(View root) {
        // getArguments is read without a null check, so the fragment has to be created with an
        // arguments bundle.
        String detail_txt = getArguments().getString(DETAIL_TXT);
        TextView detail_tv = ((TextView) root.findViewById(R.id.test_detail_tv));
        detail_tv.setText(detail_txt);

        root.findViewById(R.id.submit_elk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ElkNGPushBean elkNGPushBean = new ElkNGPushBean();

                StringBuilder sb = new StringBuilder();
                // States are appended in index order with no separator, so two ids with states A
                // and B give AB.
                for (int i = 0; i < NGPushManager.getInstance().getRegIds().size(); i++) {
                    String regId = NGPushManager.getInstance().getRegId(i);
                    sb.append(NGPushManager.getInstance().getSubscribeState(regId));
                }
                elkNGPushBean.setSubscribeState(sb.toString());
                elkNGPushBean.setRegId(PushManager.getDevId());
                // Recorded under the tags regId and ngpush.
                SendStatistic.recordStatistic("regId", "ngpush", elkNGPushBean);
            }
        });
    }
}
