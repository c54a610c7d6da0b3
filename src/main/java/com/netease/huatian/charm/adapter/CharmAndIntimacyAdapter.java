/*
 * Binds a list of CharmAndIntimacyBean rows into RecyclerView items inflated from
 * item_charm_and_intimacy. Each bean's desc and score are written as text into the two TextViews
 * that ItemHolder holds. The list is never null: the constructor and setData both swap a null for
 * an empty list, so getItemCount gives 0 instead of failing.
 */
package com.netease.huatian.charm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.charm.bean.CharmAndIntimacyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the charm detail and the intimacy history: what earned the points on the left, the
 * signed score on the right.
 */
public class CharmAndIntimacyAdapter extends RecyclerView.Adapter<CharmAndIntimacyAdapter.ItemHolder> {

    private final Context mContext;
    private List<CharmAndIntimacyBean> mDataList;

    public CharmAndIntimacyAdapter(List<CharmAndIntimacyBean> dataList, Context context) {
        mContext = context;
        mDataList = dataList != null ? dataList : new ArrayList<CharmAndIntimacyBean>();
    }

    /**
     * The live list: callers may change it and then notify.
     */
    public List<CharmAndIntimacyBean> getDataList() {
        return mDataList;
    }

    public void setData(List<CharmAndIntimacyBean> dataList) {
        mDataList = dataList != null ? dataList : new ArrayList<CharmAndIntimacyBean>();
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_charm_and_intimacy, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // position comes from the RecyclerView and stays below getItemCount, so get() is in range
        // as long as every change to the list is followed by a notify.
        CharmAndIntimacyBean bean = mDataList.get(position);
        holder.mDescText.setText(bean.getDesc());
        // The score is a String, so setText shows it as text; an int here would be taken as a
        // resource id.
        holder.mScoreText.setText(bean.getScore());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up both TextViews once per inflated view, so binding a row does no findViewById.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView mDescText;
        final TextView mScoreText;

        ItemHolder(View itemView) {
            super(itemView);
            mDescText = (TextView) itemView.findViewById(R.id.tv_desc);
            mScoreText = (TextView) itemView.findViewById(R.id.tv_score);
        }
    }
}
