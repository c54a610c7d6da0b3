/*
 * Shows a paged list of trends from followed users and supports refresh, load-more, per-row
 * actions and an error or empty state. Loader id 0 means a refresh and any other id means
 * load-more; requestDataFromNetSync builds the request from the shared pager and timestamp cursor.
 * onLoadFinished then routes a successful result to handleSuccessResult, which caches avatars,
 * advances the cursor, sets hasMore and may scroll to a trend id passed in the arguments.
 * Otherwise it shows the error layout in place of the list. Back navigation clears the dynamic red
 * point and the trend-remind unread count before BackHandler decides.
 */
package com.netease.huatian.module.profile;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.view.DynamicNotifySettingPopWindow;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONConcernedTrendList;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.index.RecommendAdapter;
import com.netease.huatian.module.index.RecommendUserViewHolder;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.profile.view.MultiImageView;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.base.NumberPager;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RouteNode
public class ConcernedDynamicFragment extends BaseDynamicFragment<JSONTrendIndexBase> implements MessageSender.MessageSendingStateListener, MessageSender.AvatarListener,
        RecommendAdapter.UnlikeAndReportListener, OnBackPressedListener {
	/**
	 * Id of the only action-bar text button; onActionClick and updateSettingText both use it to
	 * find that button.
	 */
	private static final int ACTION_BAR_SELECT = 0;
	public static final String TREND_ID = "trendId";
	/**
	 * Starts at page 1 with 20 rows per page. The page size is sent as "size" and is also the
	 * threshold that decides hasMore.
	 */
	private NumberPager numberPager = new NumberPager(1, 20);

	/**
	 * Cursor sent to the server: the createdTime of the last trend in the previous full page,
	 * reset to 0 on every refresh.
	 */
	long mTimestamp;
	private DynamicNotifySettingPopWindow dynamicNotifySettingPopWindow;
	private FrameLayout mErrorLayout;
	private TextView mErrorTv;

	/**
	 * Trend to scroll to, read from the TREND_ID argument. It is cleared once a refresh finds it,
	 * so later refreshes do not scroll again.
	 */
	private String mTargetTrendId;

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dynamic_concerned_list_fragment_layout, null);
		initViews(contentView);
		return contentView;
	}

	@Override
	public void setActionBar() {
		getActionBarHelper().setTitle(getString(R.string.latest_dynamic));
		getActionBarHelper().addActionButtonText(ACTION_BAR_SELECT, getString(R.string.conversation_setting));
	}

	@Override
	public void onActionClick(int pos, int flags) {
		if (pos == ACTION_BAR_SELECT) {
			showMessageSettingPopWindow();
		}
	}

	/**
	 * The default back action runs only when handleBack reports that it did not consume the event.
	 */
	@Override
	public void onBackClick() {
		if (!handleBack()) {
			super.onBackClick();
		}
	}

	@Override
	public boolean onBackPressed() {
		return handleBack();
	}

	/**
	 * The red point and the unread count are cleared before BackHandler is asked, so they are
	 * cleared even when it returns false.
	 */
	public boolean handleBack() {
		RedPointManager.getInstance().clear(RedPointActualType.DYNAMIC);
		MessageDataApi.clearUnreadForTypeAsync(getActivity(), "addTrendRemind");
		return BackHandler.handleBack(getActivity(), getArguments());
	}

	@Override
	protected int getItemLayoutResId() {
		return R.layout.module_home_recommand_item;
	}

	/**
	 * A new view gets a holder built with 3; a reused view gets its holder back from the tag. Each
	 * bind creates a fresh DynamicItemViewModel, and the click listeners look up the row at the
	 * position they are given.
	 */
	@Override
	protected View onGetView(int position, View convertView, ViewGroup parent) {
		RecommendUserViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_home_recommand_item, null);
			holder = new RecommendUserViewHolder(convertView, 3);

		} else {
			holder = (RecommendUserViewHolder) convertView.getTag();
		}
		// The recommend-from label is the first value of the current user's BOTH_MATCH field.
		holder.setRecommendFrom(ProfileUtils.getFieldValues(ProfileItem.BOTH_MATCH, UserInfoManager.getManager()
				.getUserPageInfo())[0]);
		final DynamicItemViewModel viewModel = new DynamicItemViewModel(this, mMessageSender);
		holder.dynamicItemView.setDynamicItemViewModel(viewModel);

		final JSONTrendIndexBase item = mDataSetModel.dataSet.get(position);
		holder.bind(position, null, item, null, this);
		holder.setPraiseListener(new DynamicItemView.OnPraiseViewClickedListener() {
			@Override
			public void onPraiseClick(View view, JSONBaseTrend baseTrend, int position) {
				// An empty user id is passed when the row has no user. The adapter is refreshed in
				// the completion callback so the praise state redraws.
				viewModel.praiseTrend(baseTrend, mDataSetModel.dataSet.get(position).user != null ? mDataSetModel.dataSet.get(position).user.id : "", view, new CallBack() {
					@Override
					public void onComplete() {
						mListAdapter.notifyDataSetChanged();
					}
				});
				AnchorUtil.report(view.getContext(), "praise", "TAG_TREND");
			}
		});
		holder.setSendMessageListener(new DynamicItemView.OnSendMessageViewClickedListener() {
			@Override
			public void onSendMessageClick(JSONBaseTrend baseTrend, int position) {
				// Sends with the clicked row's user data and the "ShouYeDongtai" source label.
				viewModel.sendMessage(position, baseTrend.id, mDataSetModel.dataSet.get(position).user.id,
						mDataSetModel.dataSet.get(position).user.name, mDataSetModel.dataSet.get(position).user.sex,
						mDataSetModel.dataSet.get(position).user.invalidAvatarMsgReject,
						"ShouYeDongtai");
				AnchorUtil.report(AppUtil.getApplication(), "chat", "TAG_TREND");
			}
		});

		holder.setQAListener(new DynamicItemView.OnQAViewClickedListener() {
			@Override
			public void onQAClick(View view, JSONBaseTrend baseTrend, int position) {
				// The QA and seal-test handlers use the item captured at bind time and fall back
				// to empty strings when it has no user.
				viewModel.openQa(position, baseTrend, item.user != null ? item.user.name : "", item.user != null ? item.user.id : "",
						item.user != null ? item.user.avatar : "");
			}
		});

		holder.setSealTestListener(new DynamicItemView.OnSealTestClickedListener() {
			@Override
			public void onSealTestClick(View view, JSONBaseTrend baseTrend, int position) {
				viewModel.openTrendEntry(position, baseTrend, item.user != null ? item.user.name : "", item.user != null ? item.user.id : "",
						item.user != null ? item.user.avatar : "");
			}
		});

		holder.dynamicItemView.setOnMultiImageViewClickedListener(new MultiImageView.OnMultiImageViewClickedListener() {

			@Override
			public void onImageClicked(int index, ImageView view, String url) {
				viewModel.showPhotoPreview(view, url, index, item);
			}
		});

		holder.dynamicItemView.setOnVideoClickListener(new DynamicItemView.OnVideoClickedListener() {

			@Override
			public void onVideoClick(View v, JSONBaseTrend baseTrend, VideoInfo info) {
				viewModel.showTrendVideo(v.getContext(), info, item);
			}
		});
		return convertView;
	}

	/**
	 * Runs synchronously for the loader and returns null when the response is empty;
	 * onLoadFinished treats that null as a network error.
	 */
	@Override
	public RawData<JSONTrendIndexBase> requestDataFromNetSync(DataSetModel<JSONTrendIndexBase> oldEntry, int loaderId) {
		if (loaderId == 0) {
			mTimestamp = 0L;
		}

		// Tells the pager whether this request is a refresh; updatePage is called later with the
		// same flag.
		numberPager.getPage(loaderId == 0);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", Utils.getCurrentAccountName(getActivity())));
		pairs.add(new BasicNameValuePair("size", String.valueOf(numberPager.getPageSize())));
		pairs.add(new BasicNameValuePair("cursor", String.valueOf(mTimestamp)));

		// For example, a refresh requests CONCERNED_TREND_LIST?access_token=…&size=20&cursor=0.
		StringBuilder builder = new StringBuilder(ApiUrls.CONCERNED_TREND_LIST).append("?")
				.append(URLEncodedUtils.format(pairs, "utf-8"));
		String response = HttpUtils.httpGetLegacy(getActivity(), null, builder.toString());
		if (!TextUtils.isEmpty(response)) {
			return GsonUtil.fromJson(response, JSONConcernedTrendList.class);
		}
		return null;
	}

	private void handleSuccessResult(Loader<RawData<JSONTrendIndexBase>> loader, JSONConcernedTrendList data) {
		final boolean isRefresh = loader.getId() == 0 ? true : false;

		int scrollPosition = -1;
		if (data != null && data.trends != null) {

			for (int i = 0; i < data.trends.size(); i++) {
				JSONTrendIndexBase item = data.trends.get(i);
				if (item.user != null) {
					// Registers each user's avatar, avatar box and sex under the user id for head
					// views elsewhere.
					HeadViewBean headViewBean = new HeadViewBean(item.user.avatar, item.user.avatarBox, item.user.sex);
					HeadDataMonitorHelper.getInstance().putHeadViewBean(item.user.id, headViewBean);
				}

				// The target is matched only on a refresh, so a load-more page never triggers the
				// scroll.
				if (isRefresh && mTargetTrendId != null && item.trend != null && mTargetTrendId.equals(item.trend.id)) {
					scrollPosition = i;
					mTargetTrendId = null;
				}
			}
		}

		numberPager.updatePage(isRefresh);
		// A full page means more may exist. For example, 20 rows against a size of 20 sets
		// hasMore, while 12 rows clears it and leaves the cursor unchanged. The backward scan
		// takes createdTime from the last row that has a trend, skipping trailing rows without
		// one.
		if (data != null && data.getData() != null && data.getData().size() >= numberPager.getPageSize()) {
			for (int i = data.getData().size() - 1; i >= 0; i--) {
				if (data.getData().get(i).trend != null) {
					mTimestamp = data.getData().get(i).trend.createdTime;
					break;
				}
			}
			mDataSetModel.hasMore = true;
			updateFooter();
		} else {
			mDataSetModel.hasMore = false;
			updateFooter();
		}
		if (scrollPosition != -1) {
            final int position = scrollPosition + 0;
            // Posted 500 ms later, after super.onLoadFinished has already run, and puts the target
            // row at the top of the list.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPositionFromTop(position, 0);
                }
            }, 500);
		}

	}

	/**
	 * Only the footer spinner is suppressed; a full-screen loading call still goes through.
	 */
	@Override
	public void showLoading(boolean showFooter) {
		// the empty view stays on screen instead of the loading view
		if (showFooter && mEmptyView.getVisibility() == View.VISIBLE) {
			return;
		}
		super.showLoading(showFooter);
	}

	/**
	 * A result counts as success only if it is a JSONConcernedTrendList whose isSuccess is true.
	 * The completion toast appears only when a pull-to-refresh gesture is in progress.
	 * super.onLoadFinished runs before the success or error handling.
	 */
	@Override
	public void onLoadFinished(Loader<RawData<JSONTrendIndexBase>> loader, RawData<JSONTrendIndexBase> data) {
		if (loader == null) {
			return;
		}
		boolean isSuccessResult = data != null && data instanceof JSONConcernedTrendList
				&& ((JSONConcernedTrendList) data).isSuccess();
		final boolean isRefresh = loader.getId() == 0 ? true : false;
		if (isRefresh && isSuccessResult && mPullToRefreshLayout.isRefreshing()) {
			CustomToast.showThrottledShortToast(getActivity(), R.string.txt_refrensh_compelete);
		}

		super.onLoadFinished(loader, data);

		if (isSuccessResult) {
			handleSuccessResult(loader, (JSONConcernedTrendList) data);
			mPullToRefreshLayout.setVisibility(View.VISIBLE);
			mErrorLayout.setVisibility(View.GONE);
		} else {
			// On failure, an API error message is shown if present. If there is none and rows are
			// already listed, they stay and the failure is only logged. With no rows, or a null or
			// non-JSONBase result, the generic network error is shown.
			mEmptyView.setVisibility(View.GONE);
			if (data != null && data instanceof JSONBase) {
				if (!TextUtils.isEmpty(((JSONBase) data).apiErrorMessage)) {
					showErrorView(((JSONBase) data).apiErrorMessage);
				} else if (mDataSetModel != null && mDataSetModel.dataSet != null && mDataSetModel.dataSet.size() > 0) {
					L.log(TagTrendFragment.class.getCanonicalName(), "page has data, do nothing");
				} else {
					showErrorView(getString(R.string.net_err));
				}
			} else {
				showErrorView(getString(R.string.net_err));
			}

		}
	}

	@Override
	protected JSONTrendIndexBase getBaseTrend(int position) {
		return mDataSetModel.dataSet.get(position);
	}

	/**
	 * Hides the whole pull-to-refresh list; a tap on the error layout retries.
	 */
	private void showErrorView(String error) {
		mPullToRefreshLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mErrorTv.setText(error);
	}

	/**
	 * super.initViews must run first because this method adds a footer to mListView.
	 */
	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);
		if (getArguments() != null) {
			mTargetTrendId = getArguments().getString(TREND_ID);
		}
		mErrorLayout = (FrameLayout) contentView.findViewById(R.id.error_layout);
		mErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the loading footer, hides the error and refreshes from the first
				// page.
				showLoading(true);
				mErrorLayout.setVisibility(View.GONE);
				refreshList();
			}
		});
		mErrorTv = (TextView) mErrorLayout.findViewById(R.id.error_tv);
		mEmptyView = View.inflate(getActivity(),R.layout.list_empty_view_with_bt, null);
		
		TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
		tv.setText(R.string.dynamic_empty_tip);
		Button button = (Button) mEmptyView.findViewById(R.id.upload_photo_btn);
		button.setText(R.string.dynamic_empty_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-state button sends a bridge message and then closes the hosting
				// activity.
				SFBridgeManager.send(1099, 1, 0);
				getActivity().finish();
			}
		});
		mEmptyView.setVisibility(View.GONE);

		// The empty view sits inside a footer, so it scrolls with the list and can be toggled
		// without touching the footer itself.
		FrameLayout placeholder = new FrameLayout(getContext());
		placeholder.addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(placeholder);
	}

	/**
	 * Toggles the popup, creating it on first use. The dismiss listener restores the button text
	 * when the popup closes by any route.
	 */
	private void showMessageSettingPopWindow() {
		final View parentView = getActionBarHelper().getActionBarView();

		if (dynamicNotifySettingPopWindow != null && !dynamicNotifySettingPopWindow.isShowing()) {
			dynamicNotifySettingPopWindow.show(parentView, 0, 0);
		} else if (dynamicNotifySettingPopWindow != null && dynamicNotifySettingPopWindow.isShowing()) {
			dynamicNotifySettingPopWindow.dismiss();
		} else if (dynamicNotifySettingPopWindow == null) {
			dynamicNotifySettingPopWindow = new DynamicNotifySettingPopWindow(getActivity(), this);
			dynamicNotifySettingPopWindow.show(parentView, 0, 0);
			dynamicNotifySettingPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					updateSettingText(R.string.conversation_setting);
				}
			});
		}
		// The button text matches the popup state after the toggle.
		if (dynamicNotifySettingPopWindow.isShowing()) {
			updateSettingText(R.string.conversation_setting_rollback);
		} else {
			updateSettingText(R.string.conversation_setting);
		}

	}

	private void updateSettingText(int textRes) {
		View view = getActionBarHelper().getActionView(ACTION_BAR_SELECT);
		if (view != null && view instanceof Button) {
			((Button) view).setText(textRes);
		}
	}

	/**
	 * Removes every row from the same user id, not just the reported trend; rows without a user id
	 * are kept. For example, 6 rows with 2 from that user leave 4, which is under 5, so more data
	 * is loaded.
	 */
	@Override
	public void unlikeAndReportProcess(JSONTrendIndexBase baseTrend) {
		if (baseTrend == null || baseTrend.user == null) {
			return;
		}
		final String userId = baseTrend.user.id;
		if (userId == null) {
			return;
		}
		Iterator<JSONTrendIndexBase> iter = mDataSetModel.dataSet.iterator();
		while (iter.hasNext()) {
			JSONTrendIndexBase trendBase = iter.next();
			final String otherId = trendBase.user == null ? null : trendBase.user.id;
			if (otherId == null) {
				continue;
			}
			if (userId.equals(otherId)) {
				iter.remove();
			}
		}
		if (mDataSetModel.dataSet.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mListAdapter.notifyDataSetChanged();
		if (mDataSetModel.dataSet.size() < 5) {
			loadMoreData();
		}
	}
}
