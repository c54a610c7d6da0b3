/*
 * Fills a ListView with topic rows showing a title, a summary, an author, up to three photos, an
 * info line and an inline poll. getView creates or reuses a ViewHolder, finds the topic for the
 * row, makes a row tap open the topic, and hands the row to bindItem, which calls bindInfoLine and
 * bindVote. Tapping a poll option the user has not voted on runs VoteTask off the UI thread. When
 * it returns, the new result is stored on the topic and the row is redrawn. Read state shared by
 * all rows lives in VisitedTopicsManager, and holder.topicId lets a late vote result tell whether
 * its row now shows another topic.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONVoteResult;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SectionTopicListAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views; it is stored as the row's tag so reused rows skip findViewById.
	 */
	protected static class ViewHolder{
		/**
		 * Id of the topic the row shows now, set in bindItem; VoteTask compares it to find out
		 * whether the row has been reused since the vote was sent.
		 */
		public String topicId;
		public View sectionDivider;
		public View itemDivider;
		public TopicTitleView title;
		public TextView summary;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public TextView imageCount;
		public ImageView avatar;
		public TextView name;
		public TextView topicInfo;
		public View voteLayout;
		public TextView visitCount;
		public ImageView visitIcon;
	}
	
	/**
	 * The caller's list is kept as given, not copied; a null list gives zero rows.
	 */
	private List<JSONTopicItem> items;
	private boolean preferPubTime = false;
	private boolean hideDivider = false;
	/**
	 * Passed to the analytics report and to the detail screen whenever a topic is opened.
	 */
	private String keyFrom;
	
	public SectionTopicListAdapter(String keyFrom) {
		this.keyFrom = keyFrom;
	}
	
	public void setItems(List<JSONTopicItem> items) {
		this.items = items;
	}
	
	public void setHideDivider(boolean hide) {
		this.hideDivider = hide;
	}
	
	/**
	 * Grey when the topic has been read, near-black when not.
	 */
	public void applyVisitedColor(boolean visited, final TextView summary) {
		if (visited) {
			summary.setTextColor(0xff838383);
		} else {
			summary.setTextColor(0xff131313);
		}
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	/**
	 * No row can be selected through the list itself; taps reach the per-row click listeners set
	 * in getView and bindVote instead.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	//用于计算百分比，保证百分比加到100。余数补到最后一个非零项。
	private void computePercents(JSONTopicItem.VoteResult voteResult) {
		int total = 0;
		
		for (int i = 0; i < voteResult.items.size(); i++) {
			final JSONTopicItem.VoteItem item = voteResult.items.get(i);
			// With no total, or a total of zero, every share is 0 and total is forced to 100 so
			// the fix-up step is skipped.
			if (voteResult.totalVoteNum == null || voteResult.totalVoteNum == 0) {
				item.percent = 0;
				total = 100;
				continue;
			}
			item.percent = item.num * 100 / voteResult.totalVoteNum;
			total = total + item.percent;
		}
		
		if (total == 100) {
			return;
		}
		
		// Walks back from the end so the leftover goes to the last option that has any share; if
		// all shares are 0 nothing changes.
		for (int i = voteResult.items.size() - 1; i >= 0; i--) {
			final JSONTopicItem.VoteItem item = voteResult.items.get(i);
			if (item.percent != 0) {
				item.percent = item.percent + 100 - total;
				return;
			}
		}
	}
	
	/**
	 * Loads a square avatar, 25dp on each side and center-cropped, with a default picture if
	 * loading fails.
	 */
	private void loadAvatar(ImageView imageView, String url) {
		int size = DpAndPxUtils.dpToPx(25);
		Builder builder = ImageLoaderApi.Default.fromUrl(url);
		builder.setFallbackResId(R.drawable.defalut_avatar);
		builder.setSize(size, size);
		builder.setCenterCrop(true);
		builder.into(imageView);
	}
	
	private void loadPhoto(ImageView imageView, String url) {
		Context context = AppUtil.getApplication();
		int screenWidth = SystemUtils.getScreenWidthSafe(context);
		int margin = Utils.dipToPx(context, 56);
		// Three photos fill the screen width minus 56dp. Example: 1080px wide at 3x density gives
		// (1080 - 168) / 3 + 1 = 305px per side.
		int imageSize = (screenWidth - margin) / 3 + 1;
		// The image must sit in a LinearLayout; otherwise this cast throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = imageSize;
		lp.height = imageSize;
		imageView.setLayoutParams(lp);
		
		Builder builder = ImageLoaderApi.Default.fromUrl(url);
		builder.setSize(imageSize, imageSize);
		builder.setFallbackResId(R.drawable.default_profile_photo);
		builder.into(imageView);
	}
	
	private void openTopic(final JSONTopicItem item, final ViewHolder holder, View view) {
		
		// Taps on deleted topics do nothing: no report, no read mark, no navigation.
		if (item.isDeleted()) {
			return;
		}
		
		Context context = view.getContext();
        AnchorUtil.report(context, "topic", keyFrom);
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", item.id);
        bundle.putString("key_from", keyFrom);
        // Marks the topic read for every list and updates this row's title and summary right away,
        // before the detail screen opens.
        VisitedTopicsManager.getInstance().addVisited(item.id);
        holder.title.setVisited(true);
        holder.summary.setTextColor(0xff838383);
        String className = TopicDetailFragment.class.getName();
        Intent intent = SingleFragmentHelper.createIntentByName(context, className, "TopicDetailFragment", bundle, null, BaseFragmentActivity.class);
        // Android only starts an activity from a non-Activity context if FLAG_ACTIVITY_NEW_TASK is
        // set.
        if (context instanceof Application) {
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }
        context.startActivity(intent);
	}
	
	private void bindItem(Context context, final JSONTopicItem item, ViewHolder holder, int sectionDividerHeight, boolean isLast) {
		//记录话题id，用于投票结果延迟返回时判断
		holder.topicId = item.id;
		
		// getView passes 22dp for the first row and 11dp for the others; setHideDivider(true)
		// hides the gap in every row.
		if (sectionDividerHeight == 0 || hideDivider) {
			holder.sectionDivider.setVisibility(View.GONE);
		} else {
			holder.sectionDivider.setVisibility(View.VISIBLE);
			holder.sectionDivider.getLayoutParams().height = sectionDividerHeight;
		}
		holder.itemDivider.setBackgroundColor(context.getResources().getColor(R.color.topic_list_divider));

		holder.title.setTopicTitle(item);
		final boolean isVisited = VisitedTopicsManager.getInstance().contains(item.id);
		holder.title.setVisited(isVisited);
		if (isVisited) {
			holder.summary.setTextColor(0xff131313);
		} else {
			holder.summary.setTextColor(0xff838383);
		}
		
		if (TextUtils.isEmpty(item.txtContent)) {
			holder.summary.setVisibility(View.GONE);
		} else {
			holder.summary.setText(TextSpanEngine.getInstance(context).emojiToText(item.txtContent));
			holder.summary.setVisibility(View.VISIBLE);
		}
		// The summary keeps the colour set here: grey when read, near-black when not.
		applyVisitedColor(VisitedTopicsManager.getInstance().contains(item.id), holder.summary);
		
		// Falls back to the last user who joined the discussion. With neither user, INVISIBLE
		// keeps the row's space so the layout does not shift.
		JSONUser user = item.user != null ? item.user : item.lastDiscussUser;	
		if (user == null) {
			holder.name.setVisibility(View.INVISIBLE);
			holder.avatar.setVisibility(View.INVISIBLE);
		} else {
			holder.name.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);

			String username = Utils.isWidthAbove640(context) ? StringUtils.truncate(user.nickName, 7) : StringUtils.truncate(user.nickName, 5); //宽屏截取7个字符，否则截取5个字符
			holder.name.setText(username);
			loadAvatar(holder.avatar, user.avatar);
		}
		// photoList must not be null. The count badge appears only with three or more photos and
		// shows the full count, e.g. 5 for five photos, while only the first three are loaded.
		holder.imageCount.setVisibility(item.photoList.length >= 3 ? View.VISIBLE : View.GONE);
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
		
		bindInfoLine(item, holder, true, preferPubTime);
		if (item.voteResult != null) {
			holder.voteLayout.setVisibility(View.VISIBLE);
			bindVote(item, holder, false);
		} else {
			holder.voteLayout.setVisibility(View.GONE);
		}
		L.debug(this, "dev section");
	}
	
	/**
	 * Both visit views are hidden first, because a reused row may still show them from an earlier
	 * bind.
	 */
	protected void bindInfoLine(final JSONTopicItem item, ViewHolder holder, boolean anonymousEnabled, boolean preferPubTime) {
		holder.visitCount.setVisibility(View.GONE);
		holder.visitIcon.setVisibility(View.GONE);
		if (anonymousEnabled) {
			// Shows the publish time when nobody has discussed the topic yet (lastDiscussTime is
			// 0) or when preferPubTime is set; otherwise the last discussion time.
			long lastDiscussTime = item.lastDiscussTime == 0 || preferPubTime ? item.pubTime : item.lastDiscussTime;
			String timeText = DateUtils.formatTimeAgo(lastDiscussTime);
			String discussCount = HTUtils.formatNumber(item.discussCount);
			String info = discussCount + "  |  " + timeText;

			holder.topicInfo.setText(info);
		} else {
			holder.visitCount.setVisibility(View.VISIBLE);
			holder.visitIcon.setVisibility(View.VISIBLE);
			holder.visitCount.setText(String.valueOf(item.visitCount));
			
			holder.topicInfo.setText(String.valueOf(item.discussCount));
		}
	}
	
	/**
	 * The layout has four option slots, so voteResult.items may hold at most four entries or
	 * votes.get(i) throws. Each used slot is first reset to the not-voted look, because the row
	 * may be reused.
	 */
	public void bindVote(final JSONTopicItem topic, final ViewHolder holder, final boolean animate) {
		JSONTopicItem.VoteResult voteResult = topic.voteResult;
		List<View> votes = new ArrayList<View>();
		votes.add(holder.voteLayout.findViewById(R.id.vote_0));
		votes.add(holder.voteLayout.findViewById(R.id.vote_1));
		votes.add(holder.voteLayout.findViewById(R.id.vote_2));
		votes.add(holder.voteLayout.findViewById(R.id.vote_3));
		
		computePercents(voteResult);
		int i = 0;
		for (i = 0; i < voteResult.items.size(); i++) {
			final View vote = votes.get(i);
			final JSONTopicItem.VoteItem item = voteResult.items.get(i);
			vote.setVisibility(View.VISIBLE);
			
			final TextView voteDesc = (TextView) vote.findViewById(R.id.vote_item);
			voteDesc.setTextColor(Color.parseColor("#7b7d81"));
			final TextView percent = (TextView) vote.findViewById(R.id.vote_percent);
			percent.setTextColor(Color.parseColor("#a8abb0"));
			final ImageView progressBackground = (ImageView) vote.findViewById(R.id.progress_background);
			final ImageView progressForeground = (ImageView) vote.findViewById(R.id.progress_foreground);
			progressForeground.clearAnimation();
			percent.setVisibility(View.GONE);
			progressBackground.setVisibility(View.GONE);
			progressForeground.setVisibility(View.GONE);
			vote.setBackgroundResource(R.drawable.vote_item_textview_bg);

			voteDesc.setText(TextSpanEngine.getInstance(voteDesc.getContext())
                    .toSpannable(item.name));

			// Once the user has voted, each option shows its percentage and a bar, and tapping it
			// opens the topic instead of voting again.
			if (voteResult.loginUserVoted) {
				percent.setVisibility(View.VISIBLE);
				progressBackground.setVisibility(View.VISIBLE);
				progressForeground.setVisibility(View.VISIBLE);
				
				vote.setBackgroundResource(R.color.base_transparent);
				percent.setText(item.percent + "%");
				progressForeground.setBackgroundResource(R.drawable.vote_progress_drawable);
				// itemId is parsed with -1 as the default, so an id that is not a number does not
				// match a real voted item.
				if (voteResult.loginUserVotedItem.intValue() == NumberUtils.parseInt(item.itemId, -1)) {
					percent.setTextColor(Color.parseColor("#f65e40"));
					voteDesc.setTextColor(Color.parseColor("#f65e40"));
					progressForeground.setBackgroundResource(R.drawable.vote_red_progress);
				}
				// Scales the bar on the x-axis only, from 0 to its share, growing from the left
				// edge; 34% ends at scale 0.34. fillAfter keeps the final width after the
				// animation.
				ScaleAnimation  animation = new ScaleAnimation(0, item.percent / 100.0f, 1, 1);
				animation.setFillAfter(true);
				// It animates over 300ms only after a fresh vote (from VoteTask); normal binding
				// draws the bar at once.
				if (animate) {
					animation.setDuration(300);
				} else {
					animation.setDuration(0);
				}
				
				progressForeground.startAnimation(animation);
				vote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openTopic(topic, holder, v);
					}
				});
			} else {
				vote.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        AnchorUtil.report(v.getContext(), "vote", "from_list");
                        new VoteTask(vote.getContext(), topic.id, item.itemId, topic, holder).execute();
					}
				});
			}
		}
		
		// Slots past the last option are hidden and their listeners removed, so a reused row
		// cannot send a vote for an option that no longer exists.
		for (; i < votes.size(); i++) {
			final View vote = votes.get(i);
			vote.setVisibility(View.GONE);
			vote.setOnClickListener(null);
		}
	}
	
	/**
	 * Sends one vote off the UI thread and applies the returned tally in onPostExecute on the UI
	 * thread.
	 */
	private class VoteTask extends AsyncTask<Void, Void, JSONBase> {

		private Context mContext;
		private String topicId, itemId;
    	private JSONTopicItem topic;
    	private ViewHolder holder;
		
    	public VoteTask(Context aContext, String topicId, String itemId, JSONTopicItem topic, ViewHolder holder) {
			mContext = aContext;
    		this.topicId = topicId;
    		this.itemId = itemId;
    		this.topic = topic;
    		this.holder = holder;
		}
		
		@Override
		protected JSONBase doInBackground(Void... params) {
			return TopicApis.getVoteResult(mContext, topicId, itemId);
		}
		
		@Override
		protected void onPostExecute(JSONBase result) {
			super.onPostExecute(result);
			// A null result is dropped with no message; a failed call shows the server's error
			// message as a throttled toast.
			if (result == null) {
				return;
			}
			if (!result.isSuccess()) {
				CustomToast.showThrottledShortText(mContext, result.apiErrorMessage);
				return;
			}
			JSONVoteResult voteResult = (JSONVoteResult) result;
			// Stores the tally on the shared topic object, so any later bind of this topic shows
			// it.
			topic.voteResult = voteResult.voteResult;
			
			//结果返回时，该条目可能已被复用显示其他话题，此时调用notify
			if (TextUtils.equals(holder.topicId, topic.id)) {
				bindVote(topic, holder, true);
			} else {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated with the context returned by AppUtil.toAppContext, and openTopic
		// starts activities from the view's context.
		Context context = AppUtil.toAppContext(parent.getContext());
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.topic_rich_item, null);
			holder.sectionDivider = convertView.findViewById(R.id.section_divider);
			holder.title = (TopicTitleView) convertView.findViewById(R.id.topic_title);
			holder.summary = (TextView) convertView.findViewById(R.id.topic_summary);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.imageCount = (TextView) convertView.findViewById(R.id.image_count);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.topicInfo = (TextView) convertView.findViewById(R.id.topic_info);
			holder.itemDivider = convertView.findViewById(R.id.item_divider);
			holder.voteLayout = convertView.findViewById(R.id.vote_layout);
			holder.visitCount = (TextView) convertView.findViewById(R.id.visit_count);
			holder.visitIcon = (ImageView) convertView.findViewById(R.id.visit_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Object obj = getItem(position);
		final JSONTopicItem topic;
		// Entries are either a JSONTopicItem or a TopicListAdapter.TopicListData wrapping one; any
		// other type throws ClassCastException.
		if (obj instanceof JSONTopicItem) {
			topic = (JSONTopicItem) obj;
		} else {
			TopicListAdapter.TopicListData topicItem = (TopicListAdapter.TopicListData) obj;
			topic = topicItem.item;
		}
		
		// Copied to a final local so the click listener can capture it.
		final ViewHolder finalHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTopic(topic, finalHolder, v);
				
			}
		});
		
		// These two extra count badges follow the same three-or-more-photos rule as
		// holder.imageCount.
		View imageCount1 = convertView.findViewById(R.id.image_count1);
		imageCount1.setVisibility(topic.photoList.length >= 3 ? View.VISIBLE : View.GONE);

		View imageCount3 = convertView.findViewById(R.id.image_count3);
        imageCount3.setVisibility(topic.photoList.length >= 3 ? View.VISIBLE : View.GONE);
        
        // nextObj is null for the last row, or when the next entry is null, and that is what is
        // passed as isLast.
        Object nextObj = position == getCount() - 1 ? null : getItem(position + 1);
        bindItem(context, topic, holder, Utils.dipToPx(context, position == 0 ? 22 : 11), nextObj == null);
		return convertView;
	}
}
