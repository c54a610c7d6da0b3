/*
 * Binds two parallel lists, icons and names, to grid cells: position n shows the nth icon above or
 * beside the nth name, and a tap on the cell passes n to the share listener. getCount takes the
 * shorter list, so a surplus entry in either list is never shown. Cells are inflated once and then
 * reused, and getView sets the image, text and click handler again each time.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Share targets in a grid, one icon with its name each; a tap hands the position to the share
 * listener.
 */
public class ShareGridAdapter extends BaseAdapter {

    public interface OnShareListener {
        void onShare(int position);
    }

    private final Context mContext;
    private List<Drawable> mIcons = new ArrayList<>();
    private List<String> mNames = new ArrayList<>();
    private OnShareListener mShareListener;

    public ShareGridAdapter(Context context) {
        mContext = context;
    }

    public void setIcons(List<Drawable> icons) {
        // A null list becomes an empty one, so getCount gives 0 instead of failing. The list
        // reference itself is kept, not copied, and nothing here notifies the grid of the change.
        mIcons = icons == null ? new ArrayList<Drawable>() : icons;
    }

    public void setNames(List<String> names) {
        mNames = names == null ? new ArrayList<String>() : names;
    }

    public void setShareListener(OnShareListener listener) {
        mShareListener = listener;
    }

    @Override
    public int getCount() {
        return Math.min(mIcons.size(), mNames.size());
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grideviewshare_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(mIcons.get(position));
        ((TextView) convertView.findViewById(R.id.tv)).setText(mNames.get(position));
        // A fresh listener is set on each bind because a reused cell may have been showing another
        // position; the captured final position makes a tap report the position the cell shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareListener != null) {
                    mShareListener.onShare(position);
                }
            }
        });
        return convertView;
    }
}
