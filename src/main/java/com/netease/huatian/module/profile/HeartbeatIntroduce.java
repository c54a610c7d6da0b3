/*
 * A routable fragment that shows a titled introduction page. Its text view gets a string resource
 * rendered from HTML, and an enter button starts MainActivity with extras from
 * MainActivity.buildBundle(null, 0, 0).
 */
package com.netease.huatian.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.router.annotation.RouteNode;

@RouteNode
public class HeartbeatIntroduce extends BaseWidgetFragment {

    @Override
    public String getTitle() {
        return getString(R.string.heartbeat_introduce_title);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        TextView mTextView = (TextView) view.findViewById(R.id.introduce_title_tv);
        // Html.fromHtml lets markup inside the string resource style the text.
        mTextView.setText(Html.fromHtml(getString(R.string.phone_introduce_title)));
        view.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), MainActivity.class);
                intent.putExtras(MainActivity.buildBundle(null,0,0));
                // Starts MainActivity from the host activity; nothing here finishes the current
                // page.
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.heartbeat_introduce_fragment;
    }
}
