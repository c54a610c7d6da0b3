/*
 * Binds the topic list held by the TopicModule singleton into rich rows with a title, summary,
 * author, up to three photos, counts and an optional vote panel. getView reuses rows through
 * ViewHolder and hands the data to bindItem, which calls bindDetail and, when the topic has a vote
 * result, bindVote. Tapping a row or an already-voted option opens the topic detail screen.
 * Tapping an unvoted option runs VoteTask in the background; it stores the returned result on the
 * topic, then rebinds that row or refreshes the whole list. Both image fetchers are created on
 * first use and then reused for every row.
 */
package com.netease.huatian.module.publish.topic.adapter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONVoteResult;
import com.netease.huatian.module.publish.topic.TopicApis;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.module.publish.topic.TopicListAdapter;
import com.netease.huatian.module.publish.topic.TopicTitleView;
import com.netease.huatian.module.publish.topic.VisitedTopicsManager;
import com.netease.huatian.module.publish.topic.mode.TopicModule;
import com.netease.huatian.module.square.SquareWrapAdapter;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class LatestTopicAdapter extends BaseTopicAdapter{
	private NetworkImageFetcher photoFetcher;
	private NetworkImageFetcher avatarFetcher;
	/**
	 * When true, the info line shows the publish time instead of the last discussion time.
	 */
	private boolean usePubTime = false;
	/**
	 * When true, the spacer above each row stays hidden whatever height getView passes in.
	 */
	private boolean hideSectionDivider = false;
	private SquareWrapAdapter.OnTopicModuleClick topicModuleClickListener;
	
	/**
	 * the source of jump in page
	 */
	private String fromSource;

	public LatestTopicAdapter(String key_from_source){
		fromSource = key_from_source;
	}

	/**
	 * Integer division rounds each share down, and the shortfall is then added to the last item
	 * with a non-zero share so the shares total 100. For example, votes 1, 1, 1 out of 3 give 33,
	 * 33, 33 (sum 99), and the last becomes 34. With a null or zero total, every share is 0 and
	 * sum is forced to 100, so no adjustment happens. An empty item list leaves sum at 0, but the
	 * fix-up loop finds nothing to change.
	 */
	private void applyVotePercents(JSONTopicItem.VoteResult result) {
		int sum = 0;
		for (int i = 0; i < result.items.size(); i++) {
			JSONTopicItem.VoteItem item = result.items.get(i);
			if (null == result.totalVoteNum || result.totalVoteNum == 0) {
				item.percent = 0;
				sum = 100;
			} else {
				item.percent = item.num * 100 / result.totalVoteNum;
				sum += item.percent;
			}
		}
		// the rounding remainder goes to the last item with a non-zero percent
		if (sum != 100) {
			for (int i = result.items.size() - 1; i >= 0; i--) {
				JSONTopicItem.VoteItem item = result.items.get(i);
				if (item.percent != 0) {
					item.percent += (100 - sum);
					break;
				}
			}
		}
	}
	
	/**
	 * The fetcher is built on the first call with a 25dp square size and the default avatar as
	 * placeholder.
	 */
	private void loadAvatar(ImageView avatarView, String avatarUrl) {
		if (null == avatarFetcher) {
			final Context context = AppUtil.getApplication();
			int size = Utils.dipToPx(context, 25);
			avatarFetcher = new NetworkImageFetcher(context,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.defalut_avatar));
			avatarFetcher.setSize(size, size);
		}
		avatarFetcher.displayWithFlag(avatarUrl, avatarView, true);
	}

	/**
	 * Each photo cell is a third of the screen width minus 56dp, plus 1px. For example, a 1080px
	 * screen at density 3 gives (1080 - 168) / 3 + 1 = 305. The cell's parent must use
	 * LinearLayout params for the cast to succeed. The fetcher keeps the size computed on its
	 * first creation.
	 */
	private void loadPhoto(ImageView photoView, String photoUrl) {
		final Context context = AppUtil.getApplication();
		int screenWidth = SystemUtils.getScreenWidthSafe(context);
		int size = (screenWidth - Utils.dipToPx(context, 56)) / 3 + 1;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView
				.getLayoutParams();
		params.width = size;
		params.height = size;
		if (null == photoFetcher) {
			photoFetcher = new NetworkImageFetcher(context,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.default_profile_photo));
			photoFetcher.setSize(size, size);
		}
		photoFetcher.display(photoUrl, photoView);
	}
	
	/**
	 * Deleted topics do nothing. Otherwise the click is reported, the topic is recorded as visited
	 * and this row is greyed at once, without waiting for a rebind, and the detail fragment is
	 * opened with the topic id and source.
	 */
	private void onTopicClick(final JSONTopicItem item, final ViewHolder holder, View v) {
		if (item.isDeleted())
			return;
		
		Context context = v.getContext();

		AnchorUtil.report(context, "topic", fromSource);
		
		Bundle bundle = new Bundle();
		bundle.putString("topic_id", item.id);
		bundle.putString("key_from", fromSource);
		VisitedTopicsManager.getInstance().addVisited(item.id);
		holder.topicTitle.setVisited(true);
		holder.topicSummary.setTextColor(0xFF838383);
		
		Intent intent = SingleFragmentHelper.createIntentByName(context,
				TopicDetailFragment.class.getName(), "TopicDetailFragment",
				bundle, null, BaseFragmentActivity.class);
		if(context instanceof Application){ //如果是Application冲启动，需要新开Task
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * topicId records which topic the recycled row currently shows; VoteTask compares it with its
	 * own topic when the result arrives.
	 */
	protected static class ViewHolder {
		public View sectionDivider;
		public TopicTitleView topicTitle;
		public TextView topicSummary;
		public TextView topicInfo;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public TextView imageCount;
		public ImageView avatar;
		public TextView nameView;
		public TextView visitCount;
		public ImageView visitIcon;
		public View itemDivider;
		public View voteLayout;
		public String topicId;
		public TextView topicTypeView;
	}
	
	/**
	 * Holds the topic and the row it was started from, so the result can be applied after the
	 * request returns.
	 */
	private class VoteTask extends AsyncTask<Void, Void, JSONBase> {
		private Context context;
		private String topicId;
		private String itemId;
		private JSONTopicItem topic;
		private ViewHolder holder;

		public VoteTask(Context context, String id, String selectedItemId,
				JSONTopicItem topic, ViewHolder holder) {
			this.context = context;
			this.topicId = id;
			this.itemId = selectedItemId;
			this.topic = topic;
			this.holder = holder;
		}

		@Override
		protected JSONBase doInBackground(Void... params) {
			return TopicApis.getVoteResult(context, topicId, itemId);
		}

		@Override
		protected void onPostExecute(JSONBase result) {
			super.onPostExecute(result);
			// A null result is dropped silently; a failed one shows the server's error text as a
			// throttled toast.
			if (null == result)
				return;
			if (!result.isSuccess()){
				CustomToast.showThrottledShortText(context, result.apiErrorMessage);
				return;
			}
			JSONVoteResult voteResult = (JSONVoteResult) result;
			// The result is written onto the shared topic object, so a later bind of any row
			// showing this topic also sees it.
			topic.voteResult = voteResult.voteResult;
			// The row may have been reused for another topic while the request ran. Only a row
			// still showing this topic is rebound, with animation; otherwise the whole list is
			// refreshed.
			if (TextUtils.equals(holder.topicId, topic.id)) {
				bindVote(this.topic, holder, true);
			} else {
				notifyDataSetChanged();
			}
		}
	}

	public void setTopicModuleClickListener(
			SquareWrapAdapter.OnTopicModuleClick clickListener) {
		this.topicModuleClickListener = clickListener;
	}

	/**
	 * Visited topics get the grey summary, unvisited ones the dark summary.
	 */
	public void setSummaryColor(boolean enableVisited, TextView summary){
		if(enableVisited){
			summary.setTextColor(0xFF838383);
		} else {
			summary.setTextColor(0xFF131313);
		}
	}


	@Override
	public int getCount() {
		// Count and items come straight from the TopicModule singleton, so that data must not
		// change between getCount and getItem calls during layout.
		return TopicModule.getInstance().getTopicCount();
	}

	@Override
	public Object getItem(int position) {
		return TopicModule.getInstance().getTopicList().dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Falls back to the application context when the parent has none.
		Context context = parent.getContext();
		if(context == null){
			context = AppUtil.getApplication();
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.topic_rich_item, null);
			holder.sectionDivider = convertView.findViewById(R.id.section_divider);
			holder.topicTitle = (TopicTitleView) convertView.findViewById(R.id.topic_title);
			holder.topicSummary = (TextView) convertView.findViewById(R.id.topic_summary);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.imageCount = (TextView) convertView.findViewById(R.id.image_count);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.topicInfo = (TextView) convertView.findViewById(R.id.topic_info);
			holder.itemDivider = convertView.findViewById(R.id.item_divider);
			holder.voteLayout = convertView.findViewById(R.id.vote_layout);
			holder.visitCount = (TextView) convertView.findViewById(R.id.visit_count);
			holder.visitIcon = (ImageView) convertView.findViewById(R.id.visit_icon);
			holder.topicTypeView = (TextView) convertView.findViewById(R.id.topic_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A list entry is either a JSONTopicItem or a TopicListData wrapper whose item field holds
		// the topic.
		Object areaObj = getItem(position);
		final JSONTopicItem topic;
		
		if (areaObj instanceof JSONTopicItem) {
			topic = (JSONTopicItem) areaObj;
		}else {
			TopicListAdapter.TopicListData topicModlueObj = (TopicListAdapter.TopicListData) areaObj;
			topic = topicModlueObj.item;
		}
		final ViewHolder clickHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopicClick(topic,clickHolder,v);
			}
		});
		// These two extra count views follow the same rule as imageCount: shown only for three or
		// more photos.
		convertView.findViewById(R.id.image_count1).setVisibility(topic.photoList.length < 3 ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.image_count3).setVisibility(topic.photoList.length < 3 ? View.GONE : View.VISIBLE);
		// The last position has no next item, so nextAreaObj is null there and isLast is true.
		Object nextAreaObj = position == getCount() - 1 ? null : getItem(position + 1);
		bindItem(context, topic, holder, Utils.dipToPx(context, 11), nextAreaObj == null);
		return convertView;
	}

	/**
	 * Every view is set on each call, because a recycled row still carries the values from its
	 * previous topic.
	 */
	private void bindItem(Context context, final JSONTopicItem item, ViewHolder holder, int deltaHeight, boolean isLast) {
		holder.topicId = item.id;
		// A zero height or the hide flag removes the spacer; otherwise it is sized to deltaHeight,
		// which getView sets to 11dp.
		if (deltaHeight == 0 || hideSectionDivider) {
			holder.sectionDivider.setVisibility(View.GONE);
		} else {
			holder.sectionDivider.setVisibility(View.VISIBLE);
			holder.sectionDivider.getLayoutParams().height = deltaHeight;
		}
		holder.itemDivider.setBackgroundColor(context.getResources().getColor(R.color.topic_list_divider));
		holder.topicTitle.setTopicTitle(item);
		boolean enableShowVisited = VisitedTopicsManager.getInstance().contains(item.id);
		holder.topicTitle.setVisited(enableShowVisited);
		if (enableShowVisited) {
			holder.topicSummary.setTextColor(0xFF131313);
		} else {
			holder.topicSummary.setTextColor(0xFF838383);
		}
		if (!TextUtils.isEmpty(item.txtContent)) {
			holder.topicSummary.setText(TextSpanEngine.getInstance(context).emojiToText(item.txtContent));
			holder.topicSummary.setVisibility(View.VISIBLE);
		} else {
			holder.topicSummary.setVisibility(View.GONE);
		}
		
		// This call sets the final summary color: visited topics end grey and unvisited ones dark,
		// replacing the colors set just above.
		setSummaryColor(VisitedTopicsManager.getInstance().contains(item.id), holder.topicSummary);

		// Shows the author, or the last person to discuss the topic when there is no author.
		// INVISIBLE rather than GONE keeps the row's layout the same when neither exists.
		JSONUser user = null;
		if (null != item.user)
			user = item.user;
		else if (null != item.lastDiscussUser)
			user = item.lastDiscussUser;
		if (null == user) {
			holder.nameView.setVisibility(View.INVISIBLE);
			holder.avatar.setVisibility(View.INVISIBLE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);

			// Nicknames are truncated with a limit of 7 on screens wider than 640 and 5 otherwise.
			String suffix = Utils.isWidthAbove640(context)? StringUtils.truncate(user.nickName , 7): StringUtils.truncate(user.nickName , 5);
			String concatStr = suffix;
			holder.nameView.setText(concatStr);
			loadAvatar(holder.avatar, user.avatar);
		}

		// The total photo count appears only when there are three or more photos. At most three
		// cells are filled: the first photos in order, and the remaining cells are hidden.
		holder.imageCount.setVisibility(item.photoList.length < 3 ? View.GONE : View.VISIBLE);
		holder.imageCount.setText(String.valueOf(item.photoList.length));
		if (item.photoList.length == 0) {
			holder.image1.setVisibility(View.GONE);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);
		} else if (item.photoList.length == 1) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);
			loadPhoto(holder.image1, item.photoList[0]);
		} else if (item.photoList.length == 2) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.GONE);
			loadPhoto(holder.image1, item.photoList[0]);
			loadPhoto(holder.image2, item.photoList[1]);
		} else if (item.photoList.length >= 3) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image3.setVisibility(View.VISIBLE);
			loadPhoto(holder.image1, item.photoList[0]);
			loadPhoto(holder.image2, item.photoList[1]);
			loadPhoto(holder.image3, item.photoList[2]);
		}
		bindDetail(item, holder, true, usePubTime);
		if (null != item.voteResult) {
			holder.voteLayout.setVisibility(View.VISIBLE);
			bindVote(item, holder, false);
		} else {
			holder.voteLayout.setVisibility(View.GONE);
		}
		L.log(this,"xie section");
	}
	
	/**
	 * The visit views are hidden first, so only the branch below that needs them shows them again
	 * on a recycled row.
	 */
	protected void bindDetail(final JSONTopicItem item, ViewHolder holder, boolean needDiscussCount, boolean usePubTime) {
		holder.visitCount.setVisibility(View.GONE);
		holder.visitIcon.setVisibility(View.GONE);
		// The section tag forwards its name to the module click listener. With no section, the
		// listener is cleared so a recycled row does not forward a stale name.
		if(item.sectionInfo != null && !TextUtils.isEmpty(item.sectionInfo.sectionName)){
			holder.topicTypeView.setVisibility(View.VISIBLE);
			holder.topicTypeView.setText(item.sectionInfo.sectionName);
			holder.topicTypeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topicModuleClickListener != null) {
						topicModuleClickListener.onTopicClick(item.sectionInfo.sectionName);
					}
				}
			});
		} else {
			holder.topicTypeView.setVisibility(View.GONE);
			holder.topicTypeView.setOnClickListener(null);
		}
		if (needDiscussCount) {
			// Uses the publish time when the topic has never been discussed (lastDiscussTime 0) or
			// when usePubTime is set. The text then reads as the formatted discussion count, two
			// spaces, a bar, two spaces, then the relative time.
			long time = item.lastDiscussTime == 0 || usePubTime ? item.pubTime : item.lastDiscussTime;
			String disucssTimeStr = DateUtils.formatTimeAgo(time);
			String str = HTUtils.formatNumber(item.discussCount) + "  |  " + disucssTimeStr;
			holder.topicInfo.setText(str);
		} else {
			// Without the discussion-count line, the row shows the visit count with its icon and
			// only the bare discussion count.
			holder.visitCount.setVisibility(View.VISIBLE);
			holder.visitIcon.setVisibility(View.VISIBLE);
			holder.visitCount.setText(String.valueOf(item.visitCount));
			holder.topicInfo.setText(String.valueOf(item.discussCount));
		}
	}
	
	/**
	 * There are exactly four option slots, so a vote result with more than four items makes
	 * optionViews.get(i) fail. Percentages are recomputed on every bind. needAnimation is true
	 * only when a fresh VoteTask result is applied, and then the bars grow over 300ms.
	 */
	public void bindVote(final JSONTopicItem topic, final ViewHolder holder, boolean needAnimation) {
		final JSONTopicItem.VoteResult voteResult = topic.voteResult;
		final ArrayList<View> optionViews = new ArrayList<View>();
		optionViews.add(holder.voteLayout.findViewById(R.id.vote_0));
		optionViews.add(holder.voteLayout.findViewById(R.id.vote_1));
		optionViews.add(holder.voteLayout.findViewById(R.id.vote_2));
		optionViews.add(holder.voteLayout.findViewById(R.id.vote_3));
		applyVotePercents(voteResult);
		int i;
		for (i = 0; i < voteResult.items.size(); i++) {
			final View optionView = optionViews.get(i);
			final JSONTopicItem.VoteItem voteItem = voteResult.items.get(i);
			optionView.setVisibility(View.VISIBLE);
			final TextView optionTextView = (TextView) optionView
					.findViewById(R.id.vote_item);
			optionTextView.setTextColor(Color.parseColor("#7b7d81"));
			TextView voteNumView = (TextView) optionView
					.findViewById(R.id.vote_percent);
			voteNumView.setTextColor(Color.parseColor("#a8abb0"));
			ImageView progressBG = (ImageView) optionView
					.findViewById(R.id.progress_background);
			ImageView progressFG = (ImageView) optionView
					.findViewById(R.id.progress_foreground);
			// Each slot is reset to its unvoted look and any running bar animation is stopped
			// before the current state is applied, because the slot may come from another topic's
			// row.
			progressFG.clearAnimation();
			voteNumView.setVisibility(View.GONE);
			progressBG.setVisibility(View.GONE);
			progressFG.setVisibility(View.GONE);
			optionView.setBackgroundResource(R.drawable.vote_item_textview_bg);
			optionTextView.setText(TextSpanEngine.getInstance(optionTextView
					.getContext()).toSpannable(voteItem.name));

			if (voteResult.loginUserVoted) {
				voteNumView.setVisibility(View.VISIBLE);
				progressBG.setVisibility(View.VISIBLE);
				progressFG.setVisibility(View.VISIBLE);
				optionView.setBackgroundResource(R.color.base_transparent);
				voteNumView.setText(voteItem.percent + "%");
				progressFG
						.setBackgroundResource(R.drawable.vote_progress_drawable);
                // The user's own choice is highlighted when loginUserVotedItem equals the item id
                // parsed as an int. An id that does not parse becomes -1.
                if(voteResult.loginUserVotedItem==NumberUtils.parseInt(voteItem.itemId, -1)){
                    voteNumView.setTextColor(Color.parseColor("#f65e40"));
                    optionTextView.setTextColor(Color.parseColor("#f65e40"));
                    progressFG.setBackgroundResource(R.drawable.vote_red_progress);
                }

				// The bar is scaled horizontally from zero to its share, for example 0.34 for 34%,
				// growing from its left edge. setFillAfter keeps it at that width after the
				// animation ends.
				float scaleRatio = voteItem.percent / 100f;
				ScaleAnimation animation = new ScaleAnimation(0f, scaleRatio,
						1f, 1f);
				animation.setFillAfter(true);
				if (needAnimation)
					animation.setDuration(300);
				else
					animation.setDuration(0);
				progressFG.startAnimation(animation);
				// go to detail if already voted, clicking or not clicking vote
				// item is same
				optionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTopicClick(topic,holder,v);
					}
				});
			} else {
				// Before voting, each option sends its own item id. Several taps can each start a
				// separate VoteTask.
				optionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnchorUtil.report(v.getContext(), "vote", "from_list");

						new VoteTask(optionView.getContext(), topic.id,
								voteItem.itemId, topic, holder).execute();
					}
				});
			}
		}
		// Slots left over after the last item are hidden and their click listeners removed. For
		// example, a two-item vote clears slots 2 and 3.
		for (; i < optionViews.size(); i++) {
			View optionView = optionViews.get(i);
			optionView.setVisibility(View.GONE);
			optionView.setOnClickListener(null);
		}
	}
}
