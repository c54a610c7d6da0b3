/*
 * A follow-list row whose content is a view supplied from outside. getView inflates or reuses the
 * row layout, detaches the supplied view from any current parent, and makes it the only child of
 * the row's container.
 */
package com.netease.vshow.android.sdk.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.vshow.android.sdk.R;

public class MineFollowContentItem implements MineFollowItem {

    private LinearLayout ll;
    private View view;

    public MineFollowContentItem(View adView) {
        this.view = adView;
    }

    @Override
    public int getLayout() {
        return R.layout.mine_follow_content_layout;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public View getView(Context context, View view, LayoutInflater inflater) {
        if (view == null) {
            view = inflater.inflate(getLayout(), null);
            view.setTag(ll);
        } else {
            ll = (LinearLayout) view.getTag();
        }
        ll = (LinearLayout) view.findViewById(R.id.mine_follow_ll);

        // A View can have only one parent, so adding it without first removing it from its old
        // container would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) this.view.getParent();
        if (parent != null) {
            parent.removeView(this.view);
        }
        ll.removeAllViews();
        ll.addView(this.view);
        return view;
    }

}
