/*
 * Holds one RecyclerView row and looks its child views up by id, once each, so binding code can
 * set text, images and click listeners in chained calls that each return the holder.
 */
package com.netease.huatian.base.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.service.imageloader.ImageLoaderApi;

/**
 * RecyclerView holder that finds and caches the views of its row by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return itemView;
    }

    public View getView(int viewId) {
        // A cached null, from an id the row lacks, counts as a miss, so that id is searched again
        // on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * The view must be a TextView, otherwise the cast throws ClassCastException.
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /**
     * The image loader is built from the row view's own context; the view must be an ImageView.
     */
    public ViewHolder setImageUrl(int viewId, String url) {
        ImageLoaderApi.Default.fromContext(itemView.getContext()).setUrl(url).into((ImageView) getView(viewId));
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
