/*
 * Shows pages of up to eight tags from a list in a RecyclerView laid out as two horizontal rows.
 * The list is held both here and by the adapter. The adapter, an inner class, reads tagOffset and
 * data from this view to size the page and to map each cell to data[tagOffset + position]. setData
 * shows the first page, and nextPage moves forward eight, wrapping after the last page, then
 * refreshes the adapter. A tapped cell records a tracking event and opens TagTrendFragment for its
 * tag.
 */
package com.netease.huatian.module.index.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendTagScrollLayout extends RecyclerView {
    /**
     * Index in data of the tag in the first cell of the current page.
     */
    private int tagOffset;
    private ArrayList<String> data = new ArrayList<>();
    LabelAdapter adapter;

    public RecommendTagScrollLayout(Context context) {
        super(context);
        init();
    }

    public RecommendTagScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendTagScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        tagOffset = 0;
        // Two spans scrolled horizontally, giving two rows of cells.
        setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.HORIZONTAL));
        setAdapter(adapter = new LabelAdapter(getContext()));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                // Read through getItem, so the tag comes from the current page rather than from
                // the unshifted position.
                String tag = adapter.getItem(adapterPosition);
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", tag);
                AnchorUtil.trackEvent("app_index_tagarea", map);
                Intent intent = TagTrendFragment.getStartIntent(getContext(), tag, "#"
                        + tag + "#");
                getContext().startActivity(intent);
            }
        });
    }


    /**
     * 刷新列表
     */
    public void nextPage() {
        // Advance eight, or wrap to 0 when there is no further page. With 20 tags the offset goes
        // 0, 8, 16 (a page of 4 cells), and then 16 + 8 >= 20 gives 0.
        if (data == null || tagOffset + 8 >= data.size()) {
            tagOffset = 0;
        } else {
            tagOffset += 8;
        }
        adapter.notifyDataSetChanged();
        adapter.scrollToPosition(0);
    }

    public ArrayList<String> getData() {
        return data;
    }


    public void setData(ArrayList<String> data) {
        RecommendTagScrollLayout.this.data = data;
        // Setting the offset to the list size makes the following nextPage wrap to 0, since size +
        // 8 >= size; a null list also ends at 0.
        tagOffset = this.data == null? 0:this.data.size();
        adapter.setData(data);
        nextPage();
    }

    class LabelAdapter extends ListAdapter<String> {

        public LabelAdapter(Context context) {
            // Built with the initial empty list; setData passes the real list through the adapter's setData. It
            // is an inner class so getItem can read tagOffset and data.
            super(context,data);
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position) {
            super.bindItem(holder, position);
        }

        @Override
        public String getItem(int position) {
            // When isPositionOutOfBounds reports the shifted index, the unshifted super.getItem is
            // used; otherwise the item is read at tagOffset + position from this view's list.
            if(isPositionOutOfBounds(tagOffset+position)) {
                return super.getItem(position);
            }
            else return data.get(tagOffset+position);
        }

        @Override
        public ItemViewHolder<String> createDataViewHolder(ViewGroup parent, int viewType) {
            return new LabelHolder(inflateItemView(R.layout.label_recommend_tag_item,parent));
        }

        @Override
        public int getDataCount() {
            // At most eight cells, limited to the tags remaining from the page offset.
            return data == null ? 0 : Math.max(0, Math.min(8, data.size() - tagOffset));
        }
    }
    private static class LabelHolder extends ItemViewHolder<String> {
        TextView labelView = (TextView) findView(R.id.label_tv);
        public LabelHolder(View itemView) {
            super(itemView);
        }
        @Override
        public void bindView(Context context, String s, int position) {
            super.bindView(context, s, position);
            labelView.setText(s);
            // The '#'-wrapped tag goes through emojiToText under a 12-character filter. If the
            // last character isn't '#', the text was cut, so the limit is raised to 100 and "..."
            // added; a 12-character tag gives 14 characters and is cut.
            String charSequence = TextSpanEngine.getInstance(getContext3()).emojiToText("#" + s + "#");
            labelView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            labelView.setText(charSequence);
            CharSequence c = labelView.getText();
            if (c.charAt(c.length() - 1) != '#') {
                labelView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(100)});
                labelView.setText(c + "...");
            }
        }
    }
}
