/*
 * Shows two topic lists as one list: the topics the user created, served by a TopicListAdapter,
 * followed by the first topic the user discussed, served by an InvolvedTopicAdapter. setTopics
 * fills both inner adapters from a JSONInvolvedTopics. notifyDataSetChanged reloads that data from
 * the TopicModule singleton before it refreshes. Positions below the created list's count go to
 * the list adapter; the rest, shifted down by that count, go to the involved adapter.
 */
package com.netease.huatian.module.publish.topic.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.module.publish.topic.InvolvedTopicAdapter;
import com.netease.huatian.module.publish.topic.TopicListAdapter;
import com.netease.huatian.module.publish.topic.TopicPageAdapter;
import com.netease.huatian.module.publish.topic.mode.TopicModule;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class InvolvedTopicAdapter2 extends BaseTopicAdapter{
	private InvolvedTopicAdapter involvedAdapter;
	private TopicListAdapter listAdapter;
	
	private String userId;
	private int gender;
	
	/**
	 * Both inner adapters show a load-more row and share the page listener. The session token and
	 * gender are read once here and are used only to choose the pronoun in the section titles.
	 */
	public InvolvedTopicAdapter2(FragmentActivity activity,TopicPageAdapter.TopicPageAdapterListener listener,String key_from_source) {
		super();
		involvedAdapter = new InvolvedTopicAdapter(activity, true);
		involvedAdapter.setTopicPageListener(listener);
		involvedAdapter.setShowLoadMore(true);
		listAdapter = new TopicListAdapter(listener,key_from_source);
		listAdapter.setShowLoadMore(true);
		userId = Utils.getSessionToken();
		gender = GenderUtils.getGender();
	}

	/**
	 * Builds the created section only when hasValidTopic(true): a title row, one row per created
	 * topic, then a "mine_more" row. The discussed section holds only the first activity. A null
	 * argument leaves both lists empty, so both inner adapters are cleared.
	 */
	public void setTopics(JSONInvolvedTopics topics) {
		ArrayList<TopicListAdapter.TopicListData> createTopics = new ArrayList<TopicListAdapter.TopicListData>();
		ArrayList<JSONInvovledTopicList.JSONInvolvedItem> involvedTopics = new ArrayList<JSONInvovledTopicList.JSONInvolvedItem>();
		if (null != topics) {
			String myCreate,myJoin;
			Context context = AppUtil.getApplication();
			if (topics.hasValidTopic(true)) {
				myCreate = String.format(
						context.getResources().getString(R.string.my_topics),
						Utils.getPronounForUser(context, userId, gender));
				createTopics.add(TopicListAdapter.TopicListData.generateTitleItem(myCreate));
				for (int i = 0; i < topics.createdTopics.size(); i++) {
					createTopics.add(TopicListAdapter.TopicListData.generateTopicItem(topics.createdTopics.get(i), true));
				}
				createTopics.add(TopicListAdapter.TopicListData.generateMoreItem("mine_more"));
			}
			if (topics.hasValidTopic(false)) {
				involvedTopics.add(topics.userTopicActivities.get(0));
				myJoin = context.getString(R.string.my_disccussed_topics,
						Utils.getPronounForUser(context, userId, gender));
				involvedAdapter.setHeaderTitle(myJoin);
				involvedAdapter.setMoreParam("discussed_more");
			}
		}
		listAdapter.setTopicItems(createTopics);
		involvedAdapter.setItems(involvedTopics);
	}
	
	@Override
	public int getCount() {
		return involvedAdapter.getCount() + listAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Involved view types are offset by the list adapter's type count, so the two ranges never
	 * overlap. For example, with 3 list types, involved type 0 becomes 3. Because the types
	 * differ, the ListView only hands each inner adapter's getView a recycled row of its own kind.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < listAdapter.getCount()) {
			return listAdapter.getItemViewType(position);
		} else {
			position -= listAdapter.getCount();
			return  listAdapter.getViewTypeCount()  + involvedAdapter.getItemViewType(position);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < listAdapter.getCount()) {
			return listAdapter.getView(position, convertView, parent);
		} else {
			position -= listAdapter.getCount();
			return  involvedAdapter.getView(position, convertView, parent);
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover both type ranges that getItemViewType produces.
		return  involvedAdapter.getViewTypeCount() + listAdapter.getViewTypeCount();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The data is rebuilt before the base notification so that the counts the ListView reads
		// next match the new lists.
		JSONInvolvedTopics involvedTopics = TopicModule.getInstance().getInvolvedTopics();
		setTopics(involvedTopics);
		super.notifyDataSetChanged();
	}
}
