/*
 * A list adapter that mixes section titles, topic rows and a footer row in one ListView, driven by
 * a list of TopicListData set through setTopicItems. Each entry's type picks its view type, and
 * topic rows are drawn by the SectionTopicListAdapter superclass and then decorated through
 * bindInfoLine. Title and footer rows use their own layouts with an ExtraViewHolder. The footer's
 * text, spinner and click depend on its data type, and whether it shows at all depends on
 * showLoadMore. Clicking an active footer calls the listener's onTitleClick with that footer's
 * title.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONTopicItem;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicListAdapter extends SectionTopicListAdapter {

    /**
     * Holder for non-topic rows. A title row fills only titleView, and a footer row fills only
     * moreTextView and loadingBar.
     */
    protected static class ExtraViewHolder {
        private TextView titleView;
        private TextView moreTextView;
        private ProgressBar loadingBar;
    }

    /**
     * One row of the list. type 0 is a title, 2 a topic, 3 a highlighted topic, and 17, 49 and 33
     * are footer states. title is used by title and footer rows, and item only by topic rows.
     */
    public static class TopicListData implements Serializable {

        private static final long serialVersionUID = 2002231606797281893L;

        public int type;
        public String title;
        public JSONTopicItem item;

        /**
         * Creates an active "more" footer with type 17. Its title is what gets handed to
         * onTitleClick when the footer is clicked.
         */
        public static TopicListData generateMoreItem(String title) {
            TopicListData item = new TopicListData();
            item.title = title;
            item.type = 17;
            return item;
        }

        public static TopicListData generateTitleItem(String title) {
            TopicListData item = new TopicListData();
            item.title = title;
            item.type = 0;
            return item;
        }

        /**
         * Wraps a topic as type 2, or as type 3 when highlight is true. getView later turns type 3
         * into a highlighted bindInfoLine call.
         */
        public static TopicListData generateTopicItem(JSONTopicItem item, boolean highlight) {
            TopicListData data = new TopicListData();
            data.item = item;
            data.type = highlight ? 3 :
                    2;
            return data;
        }
    }

    /**
     * The rows being shown. This is the caller's own list, not a copy, and it stays null until
     * setTopicItems is called.
     */
    private ArrayList<TopicListData> topicItems;
    private TopicPageAdapter.TopicPageAdapterListener listener;
    /**
     * When false, footer rows are still bound but collapsed to GONE.
     */
    private boolean showLoadMore = false;

    public TopicListAdapter(TopicPageAdapter.TopicPageAdapterListener listener, String keyfrom) {
                super(keyfrom);
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end, or a null list, gives null. getItemViewType maps that to type
        // 0, and getView then returns convertView untouched.
        if (topicItems != null && topicItems.size() > position) {
            return topicItems.get(position);
        }
        return null;
    }


    /**
     * Footer states fold into one view type: 17 (0x11), 49 (0x31) and 33 (0x21) all give 1. Types
     * 0, 2 and 3 stay as they are.
     */
    @Override
    public int getItemViewType(int position) {
        TopicListData item = (TopicListData) getItem(position);
        if (item == null) {
            return 0;
        }
        // the low four bits of the data type select the view type
        return item.type & 0xf;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        if(topicItems == null) {
            L.log(this, "xie topic adapter null");
        }else{
            L.log(this, "xie topic adapter size"+topicItems.size());
        }
        return topicItems == null ? 0 : topicItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TopicListData item = (TopicListData) getItem(position);
        L.log(this, "xie topic datatype getview ");
        if (item != null) {
            Context context = parent.getContext();
            if (context == null) {
                context = AppUtil.getApplication();
            }
            // The view type decides the branch: 0 is a title, 1 is a footer, and anything else (2
            // or 3) is a topic row.
            final int type = getItemViewType(position);
            if (type == 0) {
                // Title item
                L.log(this, "xie topic datatype TYPE_TITLE ");
                ExtraViewHolder holder;
                // ListView only hands back a convertView of the same view type, so the tag here is
                // a title holder set by this branch.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.topic_title_item, null);
                    holder = new ExtraViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.topic_title);
                    convertView.setTag(holder);
                } else {
                    holder = (ExtraViewHolder) convertView.getTag();
                }
                holder.titleView.setText(item.title);
            } else if (type != 1) {
                L.log(this, "xie topic datatype content ");
                // The superclass inflates or reuses the topic row and sets its ViewHolder tag,
                // which is read back just below.
                convertView = super.getView(position, convertView, parent);
                convertView.setBackgroundColor(0xffffffff);
                boolean highlight = false;
                if (type == 3) {
                    highlight = true;
                }
                // This holder comes from the superclass's getView, so it is the superclass's
                // ViewHolder type, not an ExtraViewHolder.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                bindInfoLine(item.item, holder, highlight, true);
            } else {
                // Footer
                L.log(this, "xie topic datatype TYPE_MORE ");
                ExtraViewHolder holder;
                // A footer row inflates topic_more_item once and then reuses the spinner and text
                // through the holder.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.topic_more_item, null);
                    holder = new ExtraViewHolder();
                    holder.moreTextView = (TextView) convertView.findViewById(R.id.topic_more);
                    holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.more_loading);
                    convertView.setTag(holder);
                } else {
                    holder = (ExtraViewHolder) convertView.getTag();
                }
                bindExtraView(item, holder);
                // Footers show only in a list that loads more topics on their click.
                convertView.setVisibility(showLoadMore ? View.VISIBLE : View.GONE);
            }
        }
        return convertView;
    }

    // 17: more, 49: no more, 33: loading
    private void bindExtraView(final TopicListData data, ExtraViewHolder holder) {
        ((ViewGroup)holder.moreTextView.getParent()).setEnabled(data.type == 17);
        // The footer container is enabled only for type 17. A recycled footer keeps its old click
        // listener, but a disabled view does not fire clicks, so a 49 or 33 footer cannot trigger
        // a stale load.
        switch (data.type) {
            case 17:
                holder.loadingBar.setVisibility(View.GONE);
                holder.moreTextView.setText(R.string.more_topics);
                ((ViewGroup)holder.moreTextView.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener the footer still shows as active, but clicking it does
                        // nothing.
                        if (listener != null) {
                            listener.onTitleClick(data.title);
                        }
                    }
                });
                break;
            case 49:
                holder.loadingBar.setVisibility(View.GONE);
                holder.moreTextView.setText(R.string.topic_no_more);
                break;
            case 33:
                holder.loadingBar.setVisibility(View.VISIBLE);
                holder.moreTextView.setText(R.string.recommand_timeout3);
                break;
        }
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    /**
     * Empties the previously held list and then keeps a reference to the new one. Nothing here
     * refreshes the ListView, so the caller has to notify the adapter itself.
     */
    public void setTopicItems(ArrayList<TopicListData> items) {
        if(this.topicItems != null)
        this.topicItems.clear();
        this.topicItems = items;
    }
}
