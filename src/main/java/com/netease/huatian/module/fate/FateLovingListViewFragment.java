/*
 * Lists users from a cursor, one row each with avatar, name, height, online dot and unread badge.
 * Names are colored by the row's "vipType": 7 and 8 get distinct colors and icons. Opening a
 * profile is allowed on the first row, or on any row when the viewer's own level (profile value
 * 44) is 7 or 8. Other rows get a handler that asks for VIP instead. The refresh and load-more
 * hooks are empty, so the list shows only what the cursor already holds.
 */
package com.netease.huatian.module.fate;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageLoader;
import com.netease.huatian.base.fragment.BaseHTCursorListFragment;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.base.NumberUtils;

public class FateLovingListViewFragment extends BaseHTCursorListFragment {
    /**
     * Cached in onViewCreated; used only for the first-row divider.
     */
    private boolean isVip = false;
    public FateLovingListViewFragment() {
        super();
    }

    @Override
    protected void onDoRefresh() {

    }

    @Override
    protected void onDoLoadMore() {

    }

    @Override
    protected View createCursorView(Context context, LayoutInflater inflater, Cursor cursor) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        View v = inflater.inflate(R.layout.visitors_list_item, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Levels 7 and 8 count as VIP; a missing or unparsable value falls to the default 0, which
        // is not VIP.
        int myVipLevel = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(getActivity(), 44), 0);
        if (myVipLevel == 7 || myVipLevel == 8) {
            isVip = true;
        } else {
            isVip = false;
        }
    }

    @Override
    protected void doBindView(View view, final Context context, final Cursor cursor) {
        // The cursor position gates both the profile click and the divider.
        final int position = cursor.getPosition();
        ImageView avatar_image = (ImageView) view.findViewById(R.id.avatar_image);
        TextView name = (TextView) view.findViewById(R.id.name);
        final String url = cursor.getString(cursor.getColumnIndex("avatar"));
        int avatarSize = Utils.dipToPx(context, 56.0F);
        ImageLoader.loadImage(url, avatar_image, R.drawable.round_avatar_man,
                avatarSize, avatarSize, true);

        final String uidh = cursor.getString(cursor.getColumnIndex("id"));
        final String userNameh = cursor.getString(cursor.getColumnIndex("name"));
        final int isReaded = cursor.getInt(cursor.getColumnIndex("visited"));
        final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        // Re-read from the profile on every bind rather than taken from isVip. The click rule
        // therefore uses the current level, while the divider uses the level cached at view
        // creation.
        int myVipLevel = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(context, 44), 0);
        int othersVipLevel = cursor.getInt(cursor.getColumnIndex("vipType"));
        String userName = cursor.getString(cursor.getColumnIndex("name"));
        // Both color and icon are set in every branch, so a recycled row never keeps the badge
        // from a previous user.
        if (othersVipLevel == 7) {
            name.setTextColor(context.getResources().getColor(R.color.vip_junior_name));
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_icon, 0);
        } else if (othersVipLevel == 8) {
            name.setTextColor(context.getResources().getColor(R.color.vip_senior_name));
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svip_icon, 0);
        } else {
            name.setTextColor(context.getResources().getColor(R.color.vip_common_name));
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        name.setText(userName);
        // For example, a viewer at level 0 can open only row 0; a viewer at level 7 or 8 can open
        // every row.
        if (position == 0 || myVipLevel == 8 || myVipLevel == 7) {
            avatar_image.setOnClickListener(new AvatarClickListener(this, uidh, userNameh, context,
                    isReaded, rowId));
        } else {
            avatar_image.setOnClickListener(new VipRequiredClickListener(this, context));
        }
        TextView height = (TextView) view.findViewById(R.id.height);
        int mHeight = cursor.getInt(cursor.getColumnIndex("height"));
        // The height column is shown in centimeters, e.g. 170 becomes "170cm".
        height.setText(mHeight + "cm");

        ImageView alive = (ImageView) view.findViewById(R.id.alive);
        View unreadTextView = view.findViewById(R.id.unread_text_visitors);

        // The layout may not contain the badge. When it does, an unvisited row (visited = 0) shows
        // "1", and any other value hides it.
        if (unreadTextView != null) {
            if (isReaded == 0) {
                ((TextView) unreadTextView).setText("1");
                unreadTextView.setVisibility(View.VISIBLE);
            } else {
                unreadTextView.setVisibility(View.GONE);
            }
        }
        int isOnline = cursor.getInt(cursor.getColumnIndex("userIsOnline"));
        if (isOnline > 0) {
            alive.setVisibility(View.VISIBLE);
        } else {
            alive.setVisibility(View.GONE);
        }
        View messageLine = view.findViewById(R.id.message_line);
        // Hides the divider under the first row only for a non-VIP viewer when more rows follow.
        // For example, a non-VIP viewer with 5 rows gets no line under row 0, while a VIP viewer
        // gets lines on every row.
        if (position == 0 && getCount() > 1 && !isVip) {
            messageLine.setVisibility(View.GONE);
        } else {
            messageLine.setVisibility(View.VISIBLE);
        }
    }
}
