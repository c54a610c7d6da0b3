/*
 * Shows a list of love-wall topics as a dismissable overlay, loading them 20 per page from the
 * topic-list endpoint. onFragmentViewCreated builds the NumberPager, TopicAdapter and
 * DefaultDataHandler, then calls startRefresh. onRefresh and onLoadMore both go through
 * loadTopics, whose callbacks hand results to loadData2 and onTaskResult. Tapping the backdrop,
 * the close icon or a topic removes the fragment tagged "love_idea_wall_topic_list". A topic tap
 * then sends that topic's id and title through SFBridgeManager 200 ms later. The translucent
 * backdrop is dropped while hidden and restored with a delay when shown.
 */
package com.netease.huatian.love;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.base.NumberFormatUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONLoveTopicBean;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaBean;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.FragmentUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.widget.VerticalImageSpan;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.base.NumberPager;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.sfmsg.SFBridgeManager;

public class LoveWallTopicListFragment extends
		RecyclerRefreshFragment<JSONLoveTopicIdeaBean.TopicBean> {
	/**
	 * Created in onFragmentViewCreated; onItemClick looks up the tapped topic in it.
	 */
	private TopicAdapter adapter5;
	/**
	 * Created in onFragmentViewCreated. onRefresh asks it for a page with true and onLoadMore with
	 * false, so both rely on the view having been created first.
	 */
	private NumberPager pager2;

	/**
	 * Fetches one page asynchronously. isRefresh is captured by both callbacks, so results and
	 * errors are reported for the same kind of load that started them. Callbacks that arrive once
	 * the activity is unusable are dropped, and the error callback then returns false instead of
	 * true.
	 */
	private void loadTopics(final boolean isRefresh, int page, int size) {
		NetApi<JSONLoveTopicBean> api = new NetApi<JSONLoveTopicBean>() {
			@Override
			protected boolean onError(NetException exception) {
				if (Utils.isActivityUnusable(getActivity()))
					return false;

				// The exception is first classified into a task state, and that state is what gets
				// reported.
				onTaskResult(isRefresh, TaskState.classifyError(exception));
				return true;
			}

			@Override
			protected void onSuccess(JSONLoveTopicBean result) {
				if (Utils.isActivityUnusable(getActivity()))
					return;

				// The page's data goes to loadData2 before onTaskResult reports state 1.
				loadData2(isRefresh, result.data);
				onTaskResult(isRefresh, 1);

			}
		};
		api.setUrl(ApiUrls.LOVE_TOPIC_LIST);
		api.addParam("page", page);
		api.addParam("size", size);
		Net.executeAsync(api);

	}

	/**
	 * When hidden, the view becomes fully transparent at once. When shown, #44000000 is applied
	 * 200 ms later, and getView is checked again inside the runnable because the view may be gone
	 * by then.
	 */
	private void updateBackground(boolean hidden) {
		if (getView() != null) {
			if (hidden) {
				getView().setBackgroundColor(0x00000000);
			} else {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getView() != null)
							getView().setBackgroundColor(Color.parseColor("#44000000"));
					}
				}, 200l);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Size 20 matches the page size given to NumberPager and DefaultDataHandler.
		loadTopics(false, pager2.getPage(false), 20);
	}

	@Override
	public void onStateViewFound(View contentView, int state) {
		super.onStateViewFound(contentView, state);
		// Only for state -3 is the state view's text replaced with the no-topic tip; every other
		// state keeps what the base class set.
		if (state == -3) {
			final TextView introduceTv = (TextView) contentView.findViewById(R.id.widget_text_content);
			if (introduceTv != null) {
				introduceTv.setText(R.string.no_topic_tips);
			}
		}
	}

	@Override
	public void onItemClick(View view, final int position) {
		// The topic is read before the fragment is removed and is held by the runnable, so the
		// send 200 ms later still has its id and title.
		final JSONLoveTopicIdeaBean.TopicBean topic = adapter5.getItem(position);
		FragmentUtils.removeFragment(getActivity(), "love_idea_wall_topic_list");
		ThreadHelp.postDelayed(new Runnable() {
			@Override
			public void run() {
				SFBridgeManager.send(1060,String.valueOf(topic.topicId),topic.title);
			}
		} ,200);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		updateBackground(hidden);
	}

	@Override
	public boolean hasToolbar() {
		return false;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.love_idea_wall_dialog_layout;
	}

	@Override
	public void onRefresh() {
		loadTopics(true, pager2.getPage(true), 20);
	}

	@Override
	public void onFragmentViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
		super.onFragmentViewCreated(contentView, savedInstanceState);
		// A click on the root view itself dismisses the overlay, just as the close icon does.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtils.removeFragment(getActivity(), "love_idea_wall_topic_list");
			}
		});
		contentView.findViewById(R.id.love_wall_close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtils.removeFragment(getActivity(), "love_idea_wall_topic_list");
			}
		});
		TextView title = (TextView) contentView.findViewById(R.id.love_topic_title_tv);
		title.setText(R.string.love_topic_title);
		// Starts at page 1 with 20 items per page.
		pager2 = new NumberPager(1, 20);

		setPager(pager2);

		adapter5 = new TopicAdapter(getContext());
		setAdapterWithListeners(adapter5, true);
		DefaultDataHandler<JSONLoveTopicIdeaBean.TopicBean> dataHandler = new DefaultDataHandler<>(adapter5, 20);
		setDataHandler(dataHandler);
		// The pager, adapter and data handler are all set before the first refresh is started.
		startRefresh();

		// Applies the delayed backdrop for the first display; later changes arrive through
		// onHiddenChanged.
		updateBackground(false);
	}

	/**
	 * Binds topics to love_wall_topic_item rows through ViewHolder.
	 */
	public static class TopicAdapter extends ListAdapter<JSONLoveTopicIdeaBean.TopicBean> {

		public TopicAdapter(Context context) {
			super(context);
		}

		@Override
		public ItemViewHolder createDataViewHolder(ViewGroup viewGroup, int type) {
			final View view = inflateItemView(R.layout.love_wall_topic_item, viewGroup);
			return new ViewHolder(view);
		}

		public static class ViewHolder extends ItemViewHolder<JSONLoveTopicIdeaBean.TopicBean> {
			TextView titleTv = (TextView) findView(R.id.love_wall_title_tv);
			TextView ideaNumTv = (TextView) findView(R.id.love_wall_idea_num_tv);

			public ViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void bindView(Context context, JSONLoveTopicIdeaBean.TopicBean data, int position) {
				// An empty title is also set on titleTv, so a recycled holder does not keep its
				// earlier text.
				if (!TextUtils.isEmpty(data.title)) {
					if (data.type == 0) {
						SpannableString spannableString = new SpannableString(data.title + " 　");
						VerticalImageSpan span = new VerticalImageSpan(getContext3(), R.drawable
								.love_idea_wall_new_icon);
						spannableString.setSpan(span,data.title.length() +1,  data.title.length() + 2,
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						titleTv.setText(spannableString);
					} else if(data.type == 1){
						SpannableString spannableString = new SpannableString(data.title + " 　");
						VerticalImageSpan span = new VerticalImageSpan(getContext3(), R.drawable.love_idea_wall_hot_icon);
						spannableString.setSpan(span, data.title.length()+1, data.title.length() + 2, Spanned
								.SPAN_INCLUSIVE_EXCLUSIVE);
						titleTv.setText(spannableString);
					}else{
						// Any other type shows the plain title with no icon.
						titleTv.setText(data.title);
					}
				} else {
					titleTv.setText(data.title);
				}
				// Visibility is set on every bind. The view count is formatted by NumberFormatUtil
				// and placed into topic_number_str.
				ideaNumTv.setVisibility(View.VISIBLE);
				ideaNumTv.setText(ResUtil.getFormattedString(R.string.topic_number_str, NumberFormatUtil
						.formatNumber(data.viewCount)));

			}
		}
	}
}
