/*
 * Shows one list made of two sections, each owned by a child adapter: created topics through
 * NewTopicListAdapter and discussed topics through NewInvolvedTopicAdapter. setTopics fills both
 * children and this adapter's own list with the created topics first, so any position below the
 * topic child's count belongs to the created section. View types and holders are handed to the
 * children according to that split.
 */
package com.netease.huatian.module.publish.topic.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.module.publish.topic.TopicPageAdapter;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewTopicMergeAdapter extends ListAdapter<Object> {
    private NewInvolvedTopicAdapter involvedAdapter;
    private NewTopicListAdapter topicAdapter;
    private String userId;
    private int sourceType;
    public NewInvolvedTopicAdapter getInvolvedAdapter() {
		return involvedAdapter;
	}
    public NewTopicMergeAdapter(Context context, TopicPageAdapter.TopicPageAdapterListener listener, String from, String userId, int sourceType) {
        super(context);
        // The involved section shows its title, hides actions and uses compact dividers. Whether
        // the page belongs to the current user is fixed at construction.
        involvedAdapter = new NewInvolvedTopicAdapter(context, Utils.isCurrentUser(userId));
        involvedAdapter.setTopicPageListener(listener);
        involvedAdapter.setHideAction(true);
        involvedAdapter.setTitleVisible(true);
        involvedAdapter.setCompactDivider(true);
        topicAdapter = new NewTopicListAdapter(context, listener, from);
        // Created-topic rows are drawn without the gap above each row.
        topicAdapter.setHideSectionDivider(true);
        this.userId = userId;
        this.sourceType = sourceType;

    }

    @Override
	public int getBasicItemType(int position) {
		// Positions past the created section are passed to the involved child unchanged, as merged
		// positions.
		return position < topicAdapter.getDataCount()? 
				topicAdapter.getBasicItemType(position): 
					involvedAdapter.getBasicItemType(position);
	}
    public NewTopicListAdapter getTopicAdapter() {
		return topicAdapter;
	}
	@Override
    public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
		// Type 16 belongs to the involved child; every other type, including title and footer, is
		// built by the topic child.
		if(viewType == 16) {
			return involvedAdapter.createDataViewHolder(parent, viewType);
		} else {
			return topicAdapter.createDataViewHolder(parent, viewType);
		}
    }

    public void setTopics(JSONInvolvedTopics result) {
        // A null result leaves both sections as they were.
        if (result == null) {
            return;
        }
        List<Object> list = new ArrayList<Object>();
        final Context context = AppUtil.getApplication();

        List<Object> topicList = new ArrayList<Object>();
       
        // The created section is a title, each created topic, then a "more" footer, so two topics
        // give four rows. The title format is filled with the pronoun for the viewed user.
        if (result.hasValidTopic(true)) {
            topicList.add(NewTopicListAdapter.TopicListData.generateTitleItem(String.format(context.getResources().getString(R.string.my_topics),
                    Utils.getPronounForUser(context, userId, sourceType))));
            for (JSONTopicItem item : result.createdTopics) {
                topicList.add(NewTopicListAdapter.TopicListData.generateTopicItem(item, true));
            }
            topicList.add(NewTopicListAdapter.TopicListData.generateMoreItem("mine_more"));
        }
        // Each child gets its own list so that its count and lookups match the split used in
        // getBasicItemType.
        topicAdapter.setDataList(topicList);

        List<Object> involvedList = new ArrayList<Object>();

        if (result.hasValidTopic(false)) {
            // Only the first activity is added to the discussed section.
            involvedList.add(result.userTopicActivities.get(0));
            involvedAdapter.setTitle(context.getString(R.string.my_disccussed_topics, Utils.getPronounForUser(context, userId, sourceType)));
            involvedAdapter.setTopicId("discussed_more");
        }

        involvedAdapter.setDataList(involvedList);
        list.addAll(topicList);
        list.addAll(involvedList);
        
        // Putting the topics before the involved rows keeps the order that getBasicItemType relies
        // on.
        setDataList(list);
        notifyDataSetChanged();
    }
}
