/*
 * Lists TopicListData elements whose type code decides the row. The low four bits select the view
 * type: 0 gives a section title, 17, 49 and 33 give a footer, and 2 or 3 fall through to the
 * inherited topic row. Footers are bound by bindExtra, where type 17 is a tappable "more" link
 * that reports its title to the page listener, 49 says there are no more topics, and 33 shows a
 * loading spinner.
 */
package com.netease.huatian.module.publish.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.module.publish.topic.TopicPageAdapter;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;

import java.io.Serializable;

public class NewTopicListAdapter extends NewSectionTopicListAdapter {
	private TopicPageAdapter.TopicPageAdapterListener listener;
	public NewTopicListAdapter(Context context, TopicPageAdapter.TopicPageAdapterListener listener, String from) {
		super(context, from);
		this.listener = listener;
	}
	private void bindExtra(final TopicListData data, ExtraViewHolder holder) {
	    ((ViewGroup) holder.moreView.getParent()).setEnabled(data.type == 17);
		if (data.type == 17) {
			holder.loadingView.setVisibility(View.GONE);
			holder.moreView.setText(R.string.more_topics);
			((ViewGroup) holder.moreView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(listener!=null){
                		listener.onTitleClick(data.title);
                	}
                }
            });
		} else if (data.type == 49) {
			holder.loadingView.setVisibility(View.GONE);
			holder.moreView.setText(R.string.topic_no_more);
		} else if (data.type == 33) {
			holder.loadingView.setVisibility(View.VISIBLE);
			holder.moreView.setText(R.string.recommand_timeout3);
		}
	}
	@Override
	public int getBasicItemType(int position) {
		final TopicListData data = (TopicListData) getItem(position);
		// Masks the low nibble, so 17, 49 and 33 each give 1, while 2 and 3 pass through
		// unchanged. A null element maps to the title type 0. Every element must be a
		// TopicListData or the cast fails.
		return data == null ? 0 : (data.type & 0x0f);
	}

	@Override
    public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // View types 2 and 3 use the superclass topic layout.
        switch (viewType) {
            case 0: {
                return new ExtraViewHolder(inflateItemView(R.layout.topic_title_item, parent));
            }
            case 1: {
                return new ExtraViewHolder(inflateItemView(R.layout.topic_more_item, parent));
            }
            default: {
                return super.createDataViewHolder(parent, viewType);
            }
        } 
    }

	/**
	 * Serves both the title and footer layouts. Each layout has only some of these ids, so
	 * bindView null-checks which views were found.
	 */
	private class ExtraViewHolder extends ItemViewHolder<Object> {
        public TextView titleView;
        public TextView moreView;
        public ProgressBar loadingView;
        public ExtraViewHolder(View v) {
            super(v);
            titleView = (TextView) findView(R.id.topic_title);
            moreView = (TextView) findView(R.id.topic_more);
            loadingView = (ProgressBar) findView(R.id.more_loading);
        }
        @Override
        public void bindView(Context context, Object data, int position) {
            TopicListData item = (TopicListData) data;
            if (titleView != null) {
                titleView.setText(item.title);
            }
            if (moreView != null && loadingView != null) {
                bindExtra(item, this);
            }
        }
    }
	/**
	 * One list element, holding a title, a topic or both; type follows the codes read by
	 * getBasicItemType.
	 */
	public static class TopicListData implements Serializable {

		private static final long serialVersionUID = 2002231606797281893L;
		public String title;
		public JSONTopicItem item;
		public int type;

		public static TopicListData generateTitleItem(String title) {
			TopicListData data = new TopicListData();
			data.title = title;
			data.type = 0;
			return data;
		}

		public static TopicListData generateTopicItem(JSONTopicItem item,
				boolean created) {
			TopicListData data = new TopicListData();
			data.item = item;
			// Created topics use 3 and others use 2; both map to the inherited topic row.
			data.type = created ? 3 : 2;
			return data;
		}

		public static TopicListData generateMoreItem(String title) {
			TopicListData data = new TopicListData();
			data.title = title;
			data.type = 17;
			return data;
		}
	}

}
