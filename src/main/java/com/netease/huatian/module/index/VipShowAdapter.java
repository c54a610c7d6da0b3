/*
 * Adapts a list of users to rows showing avatar, name, age with height, and a VIP badge. setUsers
 * replaces the list. getView reuses rows through a PersonInfoHolder kept as the view's tag and
 * rebinds every shown field on each call. Row padding sets the last row apart from the rest.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.utils.Utils;

import java.util.List;

public class VipShowAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a reused row skips the findViewById lookups.
     */
    public class PersonInfoHolder {
        public ImageView avatarView;
        public ImageView levelVipIcon;
        public ImageView levelSvipIcon;
        public TextView nameView;
        public TextView ageView;
    }

    /**
     * Null until setUsers is called; getCount then reports 0.
     */
    public List<JSONUser> users = null;
    public Context context = null;

    public VipShowAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps a reference to the given list, so later changes to it show once the adapter is
     * refreshed.
     */
    public void setUsers(List<JSONUser> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        if (users == null) {
            return 0;
        } else if (users.size() == 0) {
            return 0;
        } else {
            return users.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PersonInfoHolder mHolder = null;
        // Inflates without a parent, so the root's XML layout params are not applied. Later calls
        // reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vipshow_list_layout, null);
            mHolder = new PersonInfoHolder();
            mHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            mHolder.levelVipIcon = (ImageView) convertView.findViewById(R.id.level_vip);
            mHolder.levelSvipIcon = (ImageView) convertView.findViewById(R.id.level_svip);
            mHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            mHolder.ageView = (TextView) convertView.findViewById(R.id.age);
            TextView heightView = (TextView) convertView.findViewById(R.id.height);
            convertView.setTag(mHolder);
        } else {
            mHolder = (PersonInfoHolder) convertView.getTag();
        }
        // The avatar is requested at 90 by 90 dp, converted to pixels for the current screen
        // density.
        int width = Utils.dipToPx(parent.getContext(), 90f);
        int height = Utils.dipToPx(parent.getContext(), 90f);
        NetworkImageFetcher.displayImageWithFlag(Utils.httpsToHttp(users.get(position).avatar),
                mHolder.avatarView, R.drawable.avatar_fate_man,
                width, height, true);
        // vipType 8 shows only the svip icon and 7 only the vip icon. Other values hide both
        // icons.
        if (users.get(position).vipType == 8) {
            mHolder.levelVipIcon.setVisibility(View.GONE);
            mHolder.levelSvipIcon.setVisibility(View.VISIBLE);
        } else if (users.get(position).vipType == 7) {
            mHolder.levelVipIcon.setVisibility(View.VISIBLE);
            mHolder.levelSvipIcon.setVisibility((View.GONE));
        } else {
            mHolder.levelVipIcon.setVisibility(View.GONE);
            mHolder.levelSvipIcon.setVisibility(View.GONE);
        }
        mHolder.nameView.setText(users.get(position).name);
        // vip_show_info is filled with age first, then height.
        String ageAndHeight = String.format(context.getString(R.string.vip_show_info), users.get(position).age, users.get(position).height);
        mHolder.ageView.setText(ageAndHeight);
        // The last row gets 13 dp on both sides and every other row only on the left, so the list
        // ends with the same gap it keeps between items.
        if (position == users.size() - 1) {
            convertView.setPadding(Utils.dipToPx(context, 13f), 0, Utils.dipToPx(context, 13f), 0);
        } else {
            convertView.setPadding(Utils.dipToPx(context, 13f), 0, 0, 0);
        }
        return convertView;
    }
}
