/*
 * Binds a list of business areas to rows that show an image, a name and an optional
 * nearest-distance tag. Rows are recycled through a ViewHolder stored as the view's tag, and each
 * getView call rebinds all three views from the area at that position. setAreas swaps in a new
 * list and refreshes the list view.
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
import com.netease.huatian.jsonbean.JSONTryLoveBusinessAreas;

import java.util.ArrayList;
import java.util.List;

/**
 * *ListView 头部适配器
 */
public class TryLoveAreasAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, not copied, and must be non-null because getCount reads its size.
     */
    private List<JSONTryLoveBusinessAreas.Areas> areas;

    public TryLoveAreasAdapter(Context context, ArrayList<JSONTryLoveBusinessAreas.Areas> areas) {
        this.context = context;
        this.areas = areas;

    }

    /**
     * Maps nearestFlag to the tag: 1 shows the "me" badge, 2 shows the "ta" badge, and 0 hides it
     * but keeps its space; any other value leaves the tag as the recycled row last set it.
     */
    private void updateNearestFlag(ViewHolder holder, JSONTryLoveBusinessAreas.Areas areasItem) {
        int nestestFlag = areasItem.nearestFlag;
        if (nestestFlag == 1) {

            holder.tagImage.setVisibility(View.VISIBLE);
            holder.tagImage.setBackgroundResource(R.drawable.the_nestest_distance_of_me);
        } else if (nestestFlag == 2) {

            holder.tagImage.setVisibility(View.VISIBLE);
            holder.tagImage.setBackgroundResource(R.drawable.the_nestest_distance_of_ta);
        } else if (nestestFlag == 0) {
            holder.tagImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setAreas(List<JSONTryLoveBusinessAreas.Areas> areaList) {
        this.areas = areaList;
        // Tells the list view to re-query getCount and rebind the visible rows against the new
        // list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The first use of a row inflates the layout and caches its child views in a holder; later
        // calls fetch that holder through getTag instead of repeating findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.try_love_areas_headview_item,
                    null);
            holder = new ViewHolder();
            holder.placeImage = (ImageView) convertView.findViewById(R.id.iv_place);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONTryLoveBusinessAreas.Areas areasItem = areas.get(position);
        String imageURL = areasItem.imgUrl;
        // The requested image size is the ImageView's current size from its last layout pass.
        NetworkImageFetcher.displayImage(imageURL, holder.placeImage, R.drawable.base_white, holder.placeImage.getWidth(),
                holder.placeImage.getHeight());
        updateNearestFlag(holder, areasItem);
        holder.titleText.setText(areasItem.name);

        return convertView;
    }

    class ViewHolder {
        ImageView placeImage; // 地区图片
        ImageView tagImage; // 最近距离标签
        TextView titleText; // 地区名称
    }
}
