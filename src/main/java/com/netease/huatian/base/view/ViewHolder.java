/*
 * Wraps a RecyclerView item view in a holder and keeps its own reference to it. The static create
 * method just calls the constructor with the same arguments.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder{

    private View view;
    public ViewHolder(Context ctx, View itemView) {
        super(itemView);
        view = itemView;
        new SparseArray<View>();



    }

    public static ViewHolder create(Context ctx, View parent){
        ViewHolder viewHolder = new ViewHolder(ctx, parent);
        return viewHolder;
    }
}
