/*
 * Presents two lists in one ListView adapter: the user's created topics from a TopicListAdapter
 * first, then discussed topics from an InvolvedTopicAdapter. setTopics rebuilds both parts.
 * Positions below the topic count go to the topic adapter, and later positions are shifted down by
 * that count for the involved adapter. View types are offset the same way so the two adapters'
 * types never collide.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class TopicMergeAdapter extends BaseAdapter {
    private InvolvedTopicAdapter involvedAdapter;
    private TopicListAdapter topicAdapter;
    private String userId;
    private int gender;

    public TopicMergeAdapter(Context context, TopicPageAdapter.TopicPageAdapterListener listener, String from, String userId,
            int gender) {
        involvedAdapter = new InvolvedTopicAdapter(context, true);
        involvedAdapter.setTopicPageListener(listener);
        involvedAdapter.setShowLoadMore(true);
        topicAdapter = new TopicListAdapter(listener, from);
        topicAdapter.setShowLoadMore(true);
        this.userId = userId;
        this.gender = gender;
    }

    /**
     * Null input leaves both parts unchanged. Otherwise each part is replaced, with an empty list
     * when hasValidTopic is false for it. The created part is a title row, every created topic and
     * a "mine_more" row; the involved part holds only the first activity.
     */
    public void setTopics(JSONInvolvedTopics topics) {
        if (topics == null) {
            return;
        }
        Context context = AppUtil.getApplication();
        ArrayList<TopicListAdapter.TopicListData> topicList = new ArrayList<>();
        if (topics.hasValidTopic(true)) {
            topicList.add(TopicListAdapter.TopicListData.generateTitleItem(String.format(context.getResources()
                    .getString(R.string.my_topics), Utils.getPronounForUser(context, userId, gender))));
            for (JSONTopicItem item : topics.createdTopics) {
                topicList.add(TopicListAdapter.TopicListData.generateTopicItem(item, true));
            }
            topicList.add(TopicListAdapter.TopicListData.generateMoreItem("mine_more"));
        }
        topicAdapter.setTopicItems(topicList);
        ArrayList<JSONInvovledTopicList.JSONInvolvedItem> involvedList = new ArrayList<>();
        if (topics.hasValidTopic(false)) {
            involvedList.add(topics.userTopicActivities.get(0));
            involvedAdapter.setHeaderTitle(context.getString(R.string.my_disccussed_topics, Utils.getPronounForUser(context, userId, gender)));
            involvedAdapter.setMoreParam("discussed_more");
        }
        involvedAdapter.setItems(involvedList);
    }

    @Override
    public int getCount() {
        return involvedAdapter.getCount() + topicAdapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < topicAdapter.getCount()) {
            return topicAdapter.getItemViewType(position);
        }
        int involvedPosition = position - topicAdapter.getCount();
        // With three topic view types, involved type 0 maps to 3, which fits within
        // getViewTypeCount's sum.
        return topicAdapter.getViewTypeCount() + involvedAdapter.getItemViewType(involvedPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < topicAdapter.getCount()) {
            return topicAdapter.getView(position, convertView, parent);
        }
        int involvedPosition = position - topicAdapter.getCount();
        return involvedAdapter.getView(involvedPosition, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return involvedAdapter.getViewTypeCount() + topicAdapter.getViewTypeCount();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items or ids; every position yields null and 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}
