/*
 * Binds a list of users to rows showing an avatar, a name and up to four verification badges.
 * getView inflates a row once and caches its child views in a PersonInfoHolder kept as the row's
 * tag; recycled rows are rebound on every call. Each user's badge codes are worked out once by
 * bindVerifyItems and stored on the JSONUser, then turned into an icon and label by setVerifyItem.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.support.v7.widget.GridLayout;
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

import java.util.ArrayList;
import java.util.List;

public class CertUserShowAdapter extends BaseAdapter {

    /**
     * setUsers only swaps this reference; a list view picks up the change after
     * notifyDataSetChanged.
     */
    public List<JSONUser> users = null;
    public Context context;

    public static class PersonInfoHolder {
        public ImageView avatar;
        public TextView name;
        public GridLayout gridLayout;
        /**
         * The four badge slots of the grid in display order; slot i shows the i-th badge code.
         */
        private List<View> verifyItemViews;
    }


    public CertUserShowAdapter(Context context) {
        this.context = context;
    }

    public void setUsers(List<JSONUser> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        if (users == null || users.size() == 0) {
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
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 使用ViewHolder模式--->ListView优化
        PersonInfoHolder av;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.certusershow_list_layout_cert_item, parent, false);
            av = new PersonInfoHolder();
            av.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            av.name = (TextView) convertView.findViewById(R.id.name);
            av.gridLayout = (GridLayout) convertView.findViewById(R.id.grid_layout);
            av.verifyItemViews = new ArrayList<>(4);
            av.verifyItemViews.add(av.gridLayout.findViewById(R.id.verify_item_1));
            av.verifyItemViews.add(av.gridLayout.findViewById(R.id.verify_item_2));
            av.verifyItemViews.add(av.gridLayout.findViewById(R.id.verify_item_3));
            av.verifyItemViews.add(av.gridLayout.findViewById(R.id.verify_item_4));
            convertView.setTag(av);
        } else {
            av = (PersonInfoHolder) convertView.getTag();
        }
        // The avatar request is 90dp square, and its URL goes through Utils.httpsToHttp first.
        int imgSize = Utils.dipToPx(parent.getContext(), 90);
        final JSONUser userBean = this.users.get(position);
        NetworkImageFetcher.displayImageWithFlag(Utils.httpsToHttp(userBean.avatar), av.avatar, R.drawable.avatar_fate_man, imgSize, imgSize, true);
        int vip = userBean.vipType;
        av.name.setText(userBean.name);
        String infoString = String.format(this.context.getString(R.string.vip_show_info), userBean.age, userBean.height);
        // The last row gets 13dp of padding on both sides and the others only on the left, so each
        // gap and the trailing edge are 13dp. Both branches set padding because a recycled row may
        // have been the last one before.
        if (position == this.users.size() - 1) {
            convertView.setPadding(Utils.dipToPx(this.context, 13), 0, Utils.dipToPx(this.context, 13), 0);
        } else {
            convertView.setPadding(Utils.dipToPx(this.context, 13), 0, 0, 0);
        }
        bindVerifyItems(av, userBean);
        return convertView;
    }

    private void bindVerifyItems(PersonInfoHolder holder, JSONUser userBean) {
        // Codes are built only when no cached list exists; later binds of the same user reuse it.
        if (userBean.verifyItems == null) {
            List<Integer> verifyItems = new ArrayList<>();
            // The four asset checks are appended first in a fixed order. They can fill all four
            // slots on their own, which leaves no room for the ID, real-person and mobile badges
            // below.
            if (userBean.isCheckOccupation) {
                verifyItems.add(3);
            }
            if (userBean.isCheckEducation) {
                verifyItems.add(4);
            }
            if (userBean.isCheckVehicle) {
                verifyItems.add(5);
            }
            if (userBean.isCheckHouse) {
                verifyItems.add(6);
            }
            // ID goes to the front. Real-person then goes after ID, or after the first asset badge
            // when there is no ID, or alone at index 0 on an empty list. Example: occupation,
            // education, ID, real-person and mobile give [3,4], then [1,3,4], then [1,2,3,4], and
            // mobile is dropped because the list is full.
            if (verifyItems.size() < 4 && userBean.isCheckId) {
                verifyItems.add(0, 1);
            }
            if (verifyItems.size() < 4 && userBean.isCheckRealMan) {
                int index = verifyItems.size() < 1 ? 0 : 1;
                verifyItems.add(index, 2);
            }
            if(verifyItems.size()<4&&userBean.isCheckMobile){
                // Mobile is appended last and only if a slot is still free; a user with only
                // real-person and mobile gets [2,7].
                verifyItems.add(7);
            }
            userBean.verifyItems = verifyItems;
        }
        if (userBean.verifyItems.isEmpty()) {
            // INVISIBLE rather than GONE keeps the grid's space in the row layout.
            holder.gridLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.gridLayout.setVisibility(View.VISIBLE);
            // Every slot is set on each bind because a recycled row still holds the previous
            // user's badges; unused slots are made INVISIBLE.
            for (int i = 0; i < holder.verifyItemViews.size(); i++) {
                View item = holder.verifyItemViews.get(i);
                if (i < userBean.verifyItems.size()) {
                    int verifyType = userBean.verifyItems.get(i);
                    setVerifyItem(item, verifyType);
                    item.setVisibility(View.VISIBLE);
                } else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Maps a badge code to its icon and label. Codes 1 to 6 have their own pair, and any other
     * code, including 7 for mobile, takes the phone pair.
     */
    private void setVerifyItem(View item, int verifyType) {
        int iconRes = 0;
        int textRes = 0;
        switch (verifyType) {
            case 1:
                textRes = R.string.verify_item_id;
                iconRes = R.drawable.verify_id_checked;
                break;
            case 2:
                textRes = R.string.verify_item_real;
                iconRes = R.drawable.verify_real_checked;
                break;
            case 3:
                textRes = R.string.verify_item_occupation;
                iconRes = R.drawable.verify_company_checked;
                break;
            case 4:
                textRes = R.string.verify_item_education;
                iconRes = R.drawable.verify_education_checked;
                break;
            case 5:
                textRes = R.string.verify_item_car;
                iconRes = R.drawable.verify_car_checked;
                break;
            case 6:
                textRes = R.string.verify_item_house;
                iconRes = R.drawable.verify_house_checked;
                break;
            default:
                textRes = R.string.verify_item_phone;
                iconRes = R.drawable.verify_phone_checked;
                break;

        }
        ((ImageView)item.findViewById(R.id.iv_icon)).setImageResource(iconRes);
        ((TextView)item.findViewById(R.id.tv_verify)).setText(textRes);
    }
}
