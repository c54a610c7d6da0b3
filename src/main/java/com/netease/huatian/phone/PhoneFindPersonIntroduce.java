/*
 * Shows an introduction screen for phone-based matching: a fragment whose title text is rendered
 * from an HTML string resource and whose enter button opens the welfare task flow through
 * MyWelfareTaskHelper. The layout and the toolbar title come from the resource ids returned by
 * getLayoutResId and getTitle.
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
public class PhoneFindPersonIntroduce extends BaseWidgetFragment {
    @Override
    public String getTitle() {
        return getString(R.string.phone_find_person_title);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.introduce_title_tv))
                .setText(Html.fromHtml(getString(R.string.phone_introduce_title)));
        // getActivity() is read at click time, so a click after the fragment has detached passes
        // null on to the helper.
        view.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyWelfareTaskHelper.openWelfareTask(getActivity());
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.phone_find_introduce_fragment;
    }
}
