/*
 * Introduction screen titled by phone_accelerate_title that shares its layout with
 * GiftSendFragment. It leaves the layout's own content text, image and button label unchanged and
 * sets only the HTML title. The enter button opens the welfare task screen.
 */
package com.netease.huatian.phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.welfare.MyWelfareTaskHelper;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;

@RouteNode
public class PhoneAccelerateIntroduce extends BaseWidgetFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.phone_accelerate_introduce_fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.phone_accelerate_title);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.introduce_title_tv);
        title.setText(Html.fromHtml(getString(R.string.phone_introduce_title)));
        // getActivity is read at click time, so the welfare task opens from whichever activity
        // hosts the fragment at that moment.
        view.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyWelfareTaskHelper.openWelfareTask(getActivity());
            }
        });
    }
}
