/*
 * A routed, static intro screen. The base class supplies the layout and title,
 * onFragmentViewCreated fills the body text and image from resources, and the enter button opens
 * the welfare task page through MyWelfareTaskHelper.
 */
package com.netease.huatian.phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.welfare.MyWelfareTaskHelper;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;

@RouteNode
public class PhoneTimeUnlimited extends BaseWidgetFragment{

    @Override
    public int getLayoutResId() {
        return R.layout.phone_accelerate_introduce_fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.phone_time_unlimited_title);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(R.string.phone_time_unlimited_step_three);
        ImageView imgContent = (ImageView) view.findViewById(R.id.img_content);
        imgContent.setBackgroundResource(R.drawable.phone_time_unlimited);
        TextView introduce_title_tv = (TextView) view.findViewById(R.id.introduce_title_tv);
        // The title resource is parsed as HTML, so markup in the string shows as styled text and
        // is not printed literally.
        introduce_title_tv.setText(Html.fromHtml(getString(R.string.phone_introduce_title)));
        view.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses getActivity() as the host for opening the welfare task page.
                MyWelfareTaskHelper.openWelfareTask(getActivity());
            }
        });
    }
}
