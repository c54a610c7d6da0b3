/*
 * Shows title/value rows in a list, using one of two row layouts per item: a normal row with a
 * title and either a value text or an image, and a highlighted row that shows only the title.
 * Callers fill the list with addItem and empty it with clear. Neither method notifies observers,
 * so the caller must call notifyDataSetChanged itself after changing the items.
 */
package com.netease.huatian.module.profile.verify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

public class KeyValueAdapter extends BaseAdapter {

    private List<KeyValueBean> items = new ArrayList<>();
    private Context context;
    private boolean readOnly = false;

    public KeyValueAdapter(Context context, boolean readOnly){
        this.context = context;
        this.readOnly = readOnly;
    }

    public void addItem(KeyValueBean item) {
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
    }

    @Override
    public int getViewTypeCount() {
        // Two types match the 0 and 1 values from getItemViewType, so a recycled view is only
        // handed back for the same layout.
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KeyValueBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // A highlighted bean uses type 1, the title-only layout. Any other bean uses type 0.
        return items.get(position).getHighlight() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is reused only when it is non-null. Because the view types keep the layouts
        // apart, a recycled view in this branch already has the item layout.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.house_car_verify_item, null);
            }

            KeyValueBean item = items.get(position);
            TextView titleTv = (TextView) convertView.findViewById(R.id.verify_title_tv);
            TextView valueTv = (TextView) convertView.findViewById(R.id.verify_value_tv);
            ImageView valueIv = (ImageView) convertView.findViewById(R.id.verify_value_iv);
            titleTv.setText(item.title);
            // The value text shows when the adapter is read-only or the bean is editable. For
            // example, with readOnly false and editable false, the text is hidden and the image
            // shows instead.
            if (readOnly || item.getEditable()) {
                valueTv.setText(item.value);
                valueTv.setVisibility(View.VISIBLE);
                valueIv.setVisibility(View.GONE);
            } else {
                valueTv.setVisibility(View.GONE);
                valueIv.setVisibility(View.VISIBLE);
            }

        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.house_car_verify_title, null);
            }
            TextView itemTitle = (TextView) convertView.findViewById(R.id.house_car_item_title);
            itemTitle.setText(items.get(position).title);
        }


        return convertView;
    }


    public static class KeyValueBean {
        public final String title;
        public final String value;
        private boolean highlight;
        /**
         * Defaults to true, so a new bean shows its value text unless setEditable(false) is
         * called.
         */
        private boolean editable = true;

        public KeyValueBean(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public boolean getHighlight() {
            return highlight;
        }

        public boolean getEditable() {
            return editable;
        }

        public void setHighlight(boolean highlight) {
            this.highlight = highlight;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }
    }
}
