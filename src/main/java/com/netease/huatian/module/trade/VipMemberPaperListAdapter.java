/*
 * Shows VIP product cards in a list built from VipDataBean items kept in memory. addItem,
 * updateItem and clear change the list and call notifyDataSetChanged so the view redraws. getView
 * inflates a card only when no recycled view is given. bindView then fills the card's background,
 * icon, title and description, and picks the pay button image from the item's type and soldOut
 * flag.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class VipMemberPaperListAdapter extends BaseAdapter {

    Context context;

    List<VipDataBean> items;

    public VipMemberPaperListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<VipDataBean>();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Inserts the item at position; a position past the end appends it.
     */
    public void addItem(VipDataBean item, int position) {
        // A negative or past-the-end position appends: with 3 items, position 5 or -1 adds at
        // index 3, and position 3 also ends up at index 3.
        if (position < 0 || position > items.size()) {
            items.add(item);
        } else {
            items.add(position, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at position and redraws the list; a position out of range is ignored.
     */
    public void updateItem(VipDataBean item, int position) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or beyond size returns null, which bindView treats as nothing to draw.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when addItem inserts before an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view keeps the previous card's content until bindView overwrites each
            // field.
            convertView = LayoutInflater.from(context).inflate(R.layout.m_vip_paper_products_list_item1, null);
        }
        bindView(convertView, position);
        return convertView;
    }

    private void bindView(View convertView, int position) {
        VipDataBean data = (VipDataBean) getItem(position);
        // With no item the view is returned as is, still showing what it last displayed.
        if (data == null) {
            return;
        }

        L.debug(this, "product id12 "
                + data.productId + "," + data.type + "," + data.soldOut);
        convertView.findViewById(R.id.container).setBackgroundDrawable(data.background);

        GifImageView icon = (GifImageView) convertView.findViewById(R.id.icon);
        icon.setImageDrawable(data.icon);

        TextView title = (TextView) convertView.findViewById(R.id.productTitle);
        title.setText(data.title);

        TextView desc = (TextView) convertView.findViewById(R.id.paperDesc);
        desc.setText(data.description);

		// Only unsold cards of type 2 or 3 get the Christmas or shadow button; sold-out cards and
		// other types share the default buy image.
		if (!data.soldOut) {
			if (data.type == 2) {
                ((ImageView) convertView.findViewById(R.id.payButton)).setImageResource(R.drawable.vip_xmas_buy);
            } else if (data.type == 3) {
                ((ImageView) convertView.findViewById(R.id.payButton)).setImageResource(R.drawable.vip_shadow_buy);
            } else {
                ((ImageView) convertView.findViewById(R.id.payButton)).setImageResource(R.drawable.vip_buy_btn);
            }
        } else {
            ((ImageView) convertView.findViewById(R.id.payButton)).setImageResource(R.drawable.vip_buy_btn);

        }

    }


    /**
     * Plain holder filled by code in this package; bindView reads background, icon, title,
     * description, type and soldOut, and logs productId.
     */
    public static class VipDataBean {
         Drawable background;
         Drawable icon;
         Drawable hoverIcon;
         String title;
         String subtitle;
         String description;

        /**
         * 货品id
         */
         String productId;
        /**
         * 1，普通卡片；2，圣诞卡片；3，隐身卡片
         */
         int type;
         /**
          * When true the pay button shows the default image whatever the type.
          */
         boolean soldOut;
        /**
         * 是否已购买
         */
         boolean bought;
         String extra;
        /**
         * 详情页地址，接在 ApiUrls.BASE_URL 之后
         */
         String contentUrl;
    }
}
