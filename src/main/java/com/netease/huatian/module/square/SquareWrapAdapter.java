/*
 * Feeds a list view from the SquareModule singleton, choosing one of seven row types by each
 * item's class. Empty-state, recommend-label, more-topics and tag-group rows are built here. Every
 * other item goes to a LatestTopicAdapter, and the divider above the first topic row is then
 * hidden. The adapter keeps no list of its own, so count and items come from the shared module on
 * every call.
 */
package com.netease.huatian.module.square;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONMoreBean;
import com.netease.huatian.jsonbean.JSONSquareTopic;
import com.netease.huatian.module.index.view.RecommendTagLayout;
import com.netease.huatian.module.publish.topic.adapter.LatestTopicAdapter;
import com.netease.huatian.module.square.module.SquareModule;

import java.util.ArrayList;

public class SquareWrapAdapter extends BaseAdapter {

    /**
     * Receives the same position and convertView for every row of types 0, 1 and 2.
     */
    private LatestTopicAdapter topicAdapter = new LatestTopicAdapter("square");
    /**
     * Set on the more-topics row each time it is bound. While null, that row gets no handler.
     */
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Decides which position counts as the first topic row: 2 when true, 1 when false.
     */
    private boolean hasHeaderCard;

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, 0 through 6, or list
        // view recycling hands out views of the wrong type.
        return 7;
    }

    @Override
    public int getCount() {
        return SquareModule.getInstance().getSize();
    }

    @Override
    public Object getItem(int position) {
        return SquareModule.getInstance().getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins. An ArrayList item becomes type 6.
        // Anything unmatched, including the null from an out-of-range position, becomes type 2 and
        // goes to the topic adapter.
        if (getItem(position) instanceof JSONSquareTopic.EmptyTopics) {
            return 5;
        } else if (getItem(position) instanceof JSONSquareTopic.RecommendLabel) {
            return 3;
        } else if (getItem(position) instanceof JSONSquareTopic.XunRenData) {
            return 0;
        } else if (getItem(position) instanceof JSONSquareTopic.WeddingInfoData) {
            return 1;
        } else if (getItem(position) instanceof JSONMoreBean) {
            return 4;
        } else if (getItem(position) instanceof ArrayList) {
            return 6;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Created lazily from the first parent's context and reused for all later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        if (viewType == 3) {//推荐标签
            if (convertView == null) {
                // Inflated with a null root, so the layout's root layout params are not applied.
                convertView = inflater.inflate(R.layout.list_item_recommend_label, null);
            }
        } else if (viewType == 4) {//查看更多话题
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.square_more_item, null);
            }
            if (clickListener != null) {
                // Set on every bind, not only on inflation, so a recycled view gets the current
                // listener.
                convertView.setOnClickListener(clickListener);
            }
        } else if (viewType == 5) {//占位
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.empty_layout_img_text, null);
            }
            // The picture and text are set on every bind rather than only when inflated.
            ImageView imgView = (ImageView) convertView.findViewById(R.id.empty_iv);
            TextView txtView = (TextView) convertView.findViewById(R.id.empty_tv);
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(R.drawable.pic_square_empty);
            txtView.setText(R.string.fill_topic);
        } else if (viewType == 6) {
            return getRecommendTagView(position, convertView, parent);
        } else {//话题
            convertView = topicAdapter.getView(position, convertView, parent);
            // Hides the divider above the first topic row, which is position 2 with a header card
            // and 1 without. Every other topic row shows it, which also resets recycled views. For
            // example, with no header card, position 1 hides it and position 2 shows it.
            if (hasHeaderCard) {
                if (position == 2) {
                    convertView.findViewById(R.id.list_above_divide).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.list_above_divide).setVisibility(View.VISIBLE);
                }
            } else {
                if (position == 1) {
                    convertView.findViewById(R.id.list_above_divide).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.list_above_divide).setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Builds the tag-group row. Unlike getView, it inflates through a fresh LayoutInflater from
     * the parent's context.
     */
    private View getRecommendTagView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommend_label1, null);
        }
        final RecommendTagLayout tagLayout = (RecommendTagLayout) convertView.findViewById(R.id.recommend_tag_layout);
        // Reached from getView only for ArrayList items, so the tag layout gets this row's list on
        // each bind.
        if (getItem(position) != null && getItem(position) instanceof ArrayList) {
            tagLayout.setData((ArrayList) getItem(position));
        }
        // A new listener is set on each bind, so it captures this row's tag layout; a click calls
        // updateTags on it.
        convertView.findViewById(R.id.recommend_tag_change).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagLayout.updateTags();
                    }
                }
        );
        return convertView;
    }

    public interface OnTopicModuleClick {
        void onTopicClick(String type);
    }
}
