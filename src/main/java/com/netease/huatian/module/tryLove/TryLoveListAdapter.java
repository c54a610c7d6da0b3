/*
 * Binds merchant entries to list rows that show an image, a food-type tag, a distance, a shop name
 * and a recommendation reason. One NetworkImageFetcher, sized from the screen width, is shared by
 * every row. Rows are recycled through a ViewHolder kept as the view's tag, and getView rebinds
 * every field from the merchant at the row's position, so no stale text survives recycling.
 */
package com.netease.huatian.module.tryLove;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.jsonbean.JSONTryLoveMerchantList;

import java.util.ArrayList;
import java.util.List;

class TryLoveListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JSONTryLoveMerchantList.Merchants> merchants;
    private NetworkImageFetcher imageFetcher;

    public TryLoveListAdapter(Context context, ArrayList<JSONTryLoveMerchantList.Merchants> list) {
        this.context = context;
        this.merchants = list;
        // Images are requested at full screen width with a 5:2 aspect ratio; for example, 1080 px
        // wide gives 1080 * 2 / 5 = 432 px high, and integer division drops any fraction.
        int width = SystemUtils.getScreenWidthSafe(context);
        int height = width * 2 / 5;
        imageFetcher = new NetworkImageFetcher(this.context, width, height);

    }

    /**
     * Replaces the list by reference and refreshes the view; because of the cast, the argument
     * must be an ArrayList.
     */
    public void setMerchants(List<JSONTryLoveMerchantList.Merchants> list) {
        this.merchants = (ArrayList<JSONTryLoveMerchantList.Merchants>) list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    @Override
    public Object getItem(int position) {
        return merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        public ImageView image;
        public TextView titleText;
        public TextView foodTypeText;
        public TextView distanceText;
        public TextView shopNameText;
        public TextView shopDescText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.try_love_place_list_item,
                    null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_place);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title_location);
            holder.foodTypeText = (TextView) convertView.findViewById(R.id.tv_food_type);
            holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.shopNameText = (TextView) convertView.findViewById(R.id.tv_shoper_name);
            holder.shopDescText = (TextView) convertView.findViewById(R.id.tv_shoper_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first row shows the title, and it shows that row's merchant name; other rows
        // hide it with GONE so it takes no space. Both branches are needed because a recycled row
        // keeps whatever visibility it last had.
        if (position == 0) {
            holder.titleText.setText(merchants.get(position).name);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        imageFetcher.display(merchants.get(position).imgUrl, holder.image);
        holder.foodTypeText.setText(merchants.get(position).tag);
        // The distance is shown as the raw number with no unit or formatting, so 1500 prints as
        // "1500".
        holder.distanceText.setText(String.valueOf(merchants.get(position).distance));
        holder.shopNameText.setText(merchants.get(position).name);
        holder.shopDescText.setText(merchants.get(position).recommendReason);
        return convertView;

    }

}
