/*
 * Visitors list adapter that limits what non-VIP viewers see. When the profile's VIP level is
 * neither 7 nor 8, the list is capped at one row and that row uses a separate layout. bindView
 * fills the name colour and icon from the row's vipType, along with the avatar, height, unread and
 * online markers, and chooses the avatar click action from the row position and the viewer's VIP
 * level.
 */
package com.netease.huatian.module.fate;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageDisplayOptions;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.common.utils.base.NumberUtils;

public class VisitorsListAdapter extends BaseFateListAdapter {
    /**
     * Set in the constructor, where profile levels 7 and 8 count as VIP. setIsVip can override it
     * later.
     */
    Boolean isVip = Boolean.valueOf(false);

    public VisitorsListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        int vipLevel = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(context, 44), 0);
        if (vipLevel == 8 || vipLevel == 7) {
            this.isVip = Boolean.valueOf(true);
        }
        this.imageLoader.setDefaultImage(R.drawable.round_avatar_man);
        this.imageLoader.setRounded(true);
    }

    public void setIsVip(Boolean flag) {
        this.isVip = flag;
    }

    // Non-VIP users only get the first visitor shown
    @Override
    public int getCount() {
        // There is no cursor until the loader delivers one, so the count is 0 until then.
        if (getCursor() == null) {
            return 0;
        }
        int count = getCursor().getCount();
        // For example, a non-VIP viewer with 5 rows gets 1, and an empty cursor gives 0 for
        // anyone.
        if (this.isVip.booleanValue() || count < 1) {
            return count;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 applies only to position 0 for non-VIP viewers. Declaring two types keeps normal
        // recycled rows from being reused for it.
        if (this.isVip.booleanValue() || position != 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Type 1 inflates the non-VIP layout on every call, ignoring the recycled view, and then
        // lets the base class bind it.
        if (getItemViewType(position) == 1) {
            return super.getView(position, LayoutInflater.from(this.mContext).inflate(R.layout
                    .not_vip_visitor_item, null), parent);
        }
        return super.getView(position, view, parent);
    }

    @Override
    public void bindView(View view, final Context context, Cursor c) {
        super.bindView(view, context, c);
        int currPosition = c.getPosition();
        ImageView mImageAvatar = (ImageView) view.findViewById(R.id.avatar_image);
        TextView tv_name = (TextView) view.findViewById(R.id.name);
        String url = c.getString(c.getColumnIndex("avatar"));
        ImageDisplayOptions options = new ImageDisplayOptions();
        options.rounded = true;
        this.imageLoader.displayImage(url, mImageAvatar, true);
        final String uid = c.getString(c.getColumnIndex("id"));
        final String userName = c.getString(c.getColumnIndex("name"));
        final int unread = c.getInt(c.getColumnIndex("visited"));
        int _id = c.getInt(c.getColumnIndex("_id"));
        int vipLevel = NumberUtils.parseInt(ProfileTableUtils.getProfileValue(context, 44), 0);
        int vipType = c.getInt(c.getColumnIndex("vipType"));
        String name = c.getString(c.getColumnIndex("name"));
        // vipType 7 and 8 each get their own colour and icon; any other value gets the common
        // colour and no icon.
        if (vipType == 7) {
            tv_name.setTextColor(this.mContext.getResources().getColor(R.color.vip_junior_name));
            tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_icon, 0);
        } else if (vipType == 8) {
            tv_name.setTextColor(this.mContext.getResources().getColor(R.color.vip_senior_name));
            tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svip_icon, 0);
        } else {
            tv_name.setTextColor(this.mContext.getResources().getColor(R.color.vip_common_name));
            tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        tv_name.setText(name);
        if (currPosition == 0 && getItemViewType(currPosition) == 1) {
        }
        // Rows past the first, for a viewer whose level is neither 7 nor 8, get a VIP prompt.
        // Otherwise the click opens the visitor with its id, name, visited flag and row id.
        if (currPosition != 0 && vipLevel != 8 && vipLevel != 7) {
            mImageAvatar.setOnClickListener(new VipPromptClickListener(this, context));
        } else {
            mImageAvatar.setOnClickListener(new VisitorAvatarClickListener(this, uid, userName, unread, context, _id));
        }
        ((TextView) view.findViewById(R.id.height)).setText(c.getInt(c
                .getColumnIndex("height")) + "cm");
        ImageView alive = (ImageView) view.findViewById(R.id.alive);
        View unreadView = view.findViewById(R.id.unread_text_visitors);
        if (!(unreadView == null || c == null)) {
            // A visited value of 0 shows the badge with the text 1; any other value hides it.
            if (unread == 0) {
                ((TextView) unreadView).setText("1");
                unreadView.setVisibility(0);
            } else {
                unreadView.setVisibility(8);
            }
        }
        if (c.getInt(c.getColumnIndex("userIsOnline")) > 0) {
            alive.setVisibility(0);
        } else {
            alive.setVisibility(8);
        }
        View messageLine = view.findViewById(R.id.message_line);
        // The divider hides only on the first row when there is more than one row and the viewer
        // is not VIP.
        if (currPosition != 0 || getCount() <= 1 || this.isVip.booleanValue()) {
            messageLine.setVisibility(0);
        } else {
            messageLine.setVisibility(8);
        }
    }
}
