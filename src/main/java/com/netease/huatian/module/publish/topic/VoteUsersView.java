/*
 * Lays out voter avatars in rows of eight, stacked vertically; tapping an avatar opens that user's
 * profile. setUserList clears the old rows, then inflates a new row from vote_users_avatar_layout
 * for every eight users and fills its image slots in order. The layout must therefore supply at
 * least eight ImageView children. Two fetchers, each with a default placeholder scaled to 39dp,
 * are created once in the constructor and reused on every call.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class VoteUsersView extends LinearLayout {

    /**
     * Placeholder fetchers, chosen per user by sex.
     */
    private NetworkImageFetcher maleFetcher;
    private NetworkImageFetcher femaleFetcher;
    private ArrayList<JSONTopicItem.VotedUsers> userList;

    public VoteUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Scales the default avatar to a 39dp square to use as the placeholder.
        Bitmap bitmap = ImgUtils.scaleBitmap(ImgUtils.decodeResourceSafe(getResources(),
                R.drawable.base_avatar_default_bg),Utils.dipToPx(getContext(), 39.0f),Utils.dipToPx(getContext(), 39.0f));
        maleFetcher = new NetworkImageFetcher(context, bitmap);
        bitmap = ImgUtils.scaleBitmap(ImgUtils.decodeResourceSafe(getResources(),
                R.drawable.base_avatar_default_woman_bg),Utils.dipToPx(getContext(), 39.0f),Utils.dipToPx(getContext(), 39.0f));
        femaleFetcher = new NetworkImageFetcher(context, bitmap);
    }

    public void setUserList(ArrayList<JSONTopicItem.VotedUsers> userList) {
        this.userList = userList;
        // Clearing first keeps repeated calls from stacking rows.
        removeAllViews();
        // A null or empty list leaves the view with no rows.
        if (userList == null || userList.size() == 0) {
            return;
        }

        // Slot index within the current row, from 0 to 7.
        int row = 0;
        LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.vote_users_avatar_layout, null);
        this.addView(viewGroup);
        for ( int i = 0; i < userList.size(); i++ ) {
            final JSONTopicItem.VotedUsers user = userList.get(i);
            // For example, with 10 users, users 0–7 fill the first row; at i = 8 a new row starts,
            // and users 8–9 take its slots 0–1.
            if ( row >= 8 ) {
                row = 0;
                viewGroup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.vote_users_avatar_layout, null);
                this.addView(viewGroup);
            }

            // Assumes the child at this index is an ImageView.
            ImageView imageView = (ImageView) viewGroup.getChildAt(row);
            // Only filled slots are made visible here; unused slots keep the visibility set in the
            // layout.
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    Bundle data = new Bundle();
                    data.putString("user_id", user.id);
                    // Source tag passed along to the profile screen.
                    data.putString("from_index", "toupiaoxiangqing");
                    Intent intent = SingleFragmentHelper.createIntentByName(
                            getContext(), NewProfileFragment.class.getName(),
                            "NewProfileFragment", data, null, BaseFragmentActivity.class);
                    // Starts the profile from this view's context.
                    getContext().startActivity(intent);
                }
            });
            // Sex value 2 selects the female placeholder; null or any other value uses the male
            // one.
            if (user.sex != null && user.sex == 2) {
                femaleFetcher.display(user.avatar, imageView);
            } else {
                maleFetcher.display(user.avatar, imageView);
            }

            row++;
        }
    }

}
