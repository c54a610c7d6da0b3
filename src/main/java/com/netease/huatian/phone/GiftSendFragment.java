/*
 * Introduction screen for sending gifts that reuses the phone_accelerate_introduce_fragment
 * layout. It fills the content text and image with gift-send resources, sets the shared HTML
 * title, and labels the enter button; tapping the button opens the welfare task screen.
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
public class GiftSendFragment extends BaseWidgetFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.phone_accelerate_introduce_fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.phone_send_gift);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // The shared layout must contain tv_content and img_content; if either id is missing,
        // findViewById returns null and the following call throws.
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(R.string.phone_send_gift_step);
        ImageView img = (ImageView) view.findViewById(R.id.img_content);
        img.setBackgroundResource(R.drawable.gift_send);

        TextView title = (TextView) view.findViewById(R.id.introduce_title_tv);
        // The title string is parsed as HTML so that markup in the resource is rendered rather
        // than shown literally.
        title.setText(Html.fromHtml(getString(R.string.phone_introduce_title)));
        TextView go = (TextView) view.findViewById(R.id.enter_btn);
        // The prefix 去 is hard-coded ahead of the same string used as the page title.
        go.setText("去" + getString(R.string.phone_send_gift));
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyWelfareTaskHelper.openWelfareTask(getActivity());
            }
        });
    }


}
