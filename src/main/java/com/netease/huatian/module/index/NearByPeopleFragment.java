/*
 * Shows a list of nearby users, and only loads it when the app has location permission and device
 * location is on. A lazy first load, the empty-view button or onResume gets permission and then
 * asks LocationUtils for a one-shot location through a BDLocationListener kept in mListeners. That
 * listener then starts onRefresh. The base loader calls requestDataFromNetSync, which fetches a
 * page, and then onLoadFinished, which updates mPageNo, may retry an empty first page and chooses
 * the empty-view message. updateLocationStatus sets hasGpsPermission and status, and
 * requestDataFromNetSync reads both, so it runs before each location-driven load.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONNearByPeople;
import com.netease.huatian.jsonbean.JSONNearByPeoplePage;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.publish.location.LocationCheckPermission;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.utils.CreditViewUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearByPeopleFragment extends BaseListFragment<JSONNearByPeople> {

	/**
	 * Binds rows straight from the base class's mDataSetModel.dataSet. As a HeadDataObserver it is
	 * registered under the key "nearBy" in initViews and removed with that key in onDestroyView.
	 */
	class NearByPeopleAdapter extends BaseAdapter implements HeadDataObserver{

		public NearByPeopleAdapter() {
			super();
			GenderUtils.getGender();
		}

		@Override
		public int getCount() {
			return mDataSetModel.dataSet.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataSetModel.dataSet.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.module_home_nearby_people_item, parent, false);
				holder = new ViewHolder();

				RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout_user_info);
				holder.ageView = (TextView) convertView.findViewById(R.id.age);
				holder.heightView = (TextView) convertView.findViewById(R.id.height);
				holder.educationView = (TextView) convertView.findViewById(R.id.education);
				holder.salaryView = (TextView) convertView.findViewById(R.id.salary);
				holder.dividerView = convertView.findViewById(R.id.divider3);

				holder.locationView = (TextView) convertView.findViewById(R.id.location);
				holder.monologView = (TextView)convertView.findViewById(R.id.monolog);
				holder.avatarView = (HeadView) convertView.findViewById(R.id.avatar);
				holder.creditInfoView = (LinearLayout)convertView.findViewById(R.id.user_credit_info);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both click listeners are set again on every bind, so a recycled row always holds the
			// position it now shows rather than the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AnchorUtil.onEvent("app_index_clickchatformnearby");
					// The user is read from the data set at click time, so the click uses whatever
					// entry sits at the bound position when it is tapped.
					JSONUser user = mDataSetModel.dataSet.get(position).user;
					MessageFragment.getPostCard(user.id, user.name).navigate(getContext());
				}
			});
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeated taps within ClickUtil's fast-click window are dropped, so one tap
					// doesn't open several profile pages.
					if (ClickUtil.isFastClick())
						return;
					AnchorUtil.onEvent("app_index_clickinformationformnearby");
					Bundle bundle = new Bundle();
					bundle.putString("user_id", mDataSetModel.dataSet.get(position).user.id);
					bundle.putString("user_name", mDataSetModel.dataSet.get(position).user.name);
					bundle.putInt("from", 6);
					bundle.putString("from_index", "fujinyouyuanren");
					Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment.class.getName(), "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
					startActivity(intent);
				}
			});
			JSONNearByPeople item = (JSONNearByPeople) getItem(position);
			holder.ageView.setText(item.user.age + "岁");
			holder.heightView.setText(item.user.height + "cm");
			// Education codes below 3 hide both the education text and divider3, so no separator
			// is left on its own. Each branch sets visibility explicitly because a recycled row
			// may still carry the previous user's state.
			if (item.user.education < 3)
			{
				holder.educationView.setVisibility(View.GONE);
				holder.dividerView.setVisibility(View.GONE);
			}
			else
			{
				holder.educationView.setText(ProfileMapUtils
						.getDegreeText(holder.salaryView.getContext(), item.user.education));
				holder.educationView.setVisibility(View.VISIBLE);
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			// Salary codes below 2 hide the salary text. The VISIBLE in the else branch undoes a
			// GONE left on a recycled row.
			if (item.user.salary < 2)
			{
				holder.salaryView.setVisibility(View.GONE);
			}
			else
			{
				holder.salaryView.setText(ProfileMapUtils
						.getIncomeRangeText(holder.salaryView.getContext(), item.user.salary));
				holder.salaryView.setVisibility(View.VISIBLE);
			}

			// Distance is read as metres and shown in km to two decimals. Any value at or below 10
			// is raised to 11, so 5 shows as "0.01km", and 2500 becomes 2.5 and shows as "2.50km".
			float distance = StringUtils.parseFloat(item.distance);
			if (distance <= 10)
			{
				distance = 11;
			}
			DecimalFormat decimalFormat =new DecimalFormat("##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
			String p= (decimalFormat.format(distance/1000));
			holder.locationView.setText(p + "km");
			JSONUser user = item.user;
			// The credit badge row is rebuilt for every bind from the user's VIP type, credit
			// rating and verification flags.
			CreditViewUtils.CreditBean.Builder builder = new CreditViewUtils.CreditBean.Builder();
			builder.setName(user.name);
			builder.setVipType(String.valueOf(user.vipType));
			builder.setCheckZmcredit(user.isCheckZmcredit);
			builder.setCreditRating(user.creditRating);
			builder.setCheckVehicle(user.isCheckVehicle);
			builder.setCheckOccupation(user.isCheckOccupation);
			builder.setCheckEducation(user.isCheckEducation);
			builder.setCheckHouse(user.isCheckHouse);
			CreditViewUtils.CreditBean c = builder.build();
			CreditViewUtils.bindCreditView(holder.creditInfoView,c);
			
			HeadViewWrapper.showNormal(item.user.id,holder.avatarView,7);
			
			// The text line uses the first non-empty field, in order: monolog, hobby, love
			// viewpoint, then future plan. If the result is blank, the line is hidden.
			String monolog = item.user.monolog;
			if(TextUtils.isEmpty(monolog)){
				monolog = item.user.hobby;
			}
			if(TextUtils.isEmpty(monolog)){
				monolog = item.user.loveViewPoint;
			}
			if(TextUtils.isEmpty(monolog)){
				monolog = item.user.futurePlan;
			}
			if(Utils.isBlank(monolog)){
				holder.monologView.setVisibility(View.GONE);
			}else{
				// Emoji are first converted to text by TextSpanEngine and then turned into a
				// spannable before display.
				TextSpanEngine spanEngine = TextSpanEngine.getInstance(getActivity());
				String text = spanEngine.emojiToText(monolog);
				CharSequence cs = spanEngine.toSpannable(text);
				holder.monologView.setText(cs);
				holder.monologView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public void onChanged(HeadViewBean headViewBean, String userId) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's subviews; getView stores it as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		public TextView ageView;
		public TextView heightView;
		public TextView	educationView;
		public TextView	salaryView;
		public View dividerView;
		public TextView locationView;
		public TextView	monologView;
		public HeadView	avatarView;
		public LinearLayout creditInfoView;
	}

	/**
	 * Number of the last page loaded, where 0 means none. A first-page load sets it to 1, a
	 * load-more that returned data raises it by one, and it is reset to 0 when location is
	 * unavailable.
	 */
	int mPageNo = 0;
	private TextView mEmptyText;
	private ImageView mEmptyImage;
	private ProgressBar mEmptyProgerss;
	private HomeFragment mParentFragment;
	/**
	 * Counts back-to-back empty first-page results that were retried. It stops retrying at 3 and
	 * resets only when a load falls outside the retry case.
	 */
	int reloadCount = 0;
	/**
	 * Set by updateLocationStatus. While false, requestDataFromNetSync returns null and
	 * onLoadFinished clears the list.
	 */
	private boolean hasGpsPermission = true;
	private Button mEmptyButton;
	/**
	 * 1 only when permission is granted and location is enabled, otherwise 0. It is reported to
	 * LOCATION_STATUS and passed on as a boolean when loading a page.
	 */
	private int status;
	public static final int LOCATION_TIME_OUT = 1000;
	/**
	 * Pending one-shot location listeners. Each is removed when it gets a location, and any left
	 * are unregistered in onDestroyView so no callback outlives the view.
	 */
	private List<BDLocationListener> mListeners = new ArrayList<>();

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_list_refresh_fragment_layout, container, false);
		initViews(view);
		return view;
	}

	private boolean isLocatingEnabled(Context context) {
		return ProfileDataApi.isLocationEnabled(context);
	}

	/**
	 * Reports location status, shows the locating text, then waits for one location fix. On
	 * delivery the listener unregisters itself and starts a refresh, or only updates the empty
	 * view if a refresh is already running.
	 */
	private void onLocationPermissionSuccess() {
		updateLocationStatus();
		updateEmptyView(getResources().getString(R.string.get_location_info));
		BDLocationListener locationHelper = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				printLocationLog("onClick", bdLocation);
				// If the activity is unusable this returns before unregistering, so the listener
				// stays in mListeners until onDestroyView removes it.
				if (Utils.isActivityUnusable(getActivity())) {
					return;
				}
				LocationUtils.removeListener(this);
				mListeners.remove(this);
				if (!isRefreshing()) {
					onRefresh(-1);
				} else {
					updateEmptyView(null);// 更新
				}
			}
		};
		mListeners.add(locationHelper);
		LocationUtils.requestLocation(locationHelper);
	}

	private void printLocationLog(String method, BDLocation bdLocation) {
		if (bdLocation != null) {
			L.info(TAG, method + " -> onReceiveLocation " + bdLocation.getLongitude() + " " + bdLocation.getLatitude());
		} else {
			L.info(TAG, method + " -> onReceiveLocation bdLocation is null");
		}
	}

	private void requestLocationPermission(Action.Action0<Boolean> callback) {
		// Asks for both coarse and fine location; the callback receives whether the request was
		// granted.
		PermissionUtil.requestFragmentPermissions(this, callback,
				"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION");
	}

	public void doRefresh() {
		L.info(TAG, "method->doRefresh");
		if (mPullToRefreshLayout != null) {
			// Only sets the layout's refreshing state. onLoadFinished calls this for empty-page
			// retries.
			mPullToRefreshLayout.setRefreshing(true);
		}
	}

	/**
	 * Acts only while the list is empty. Location status is refreshed first so the load sees
	 * current hasGpsPermission and status values.
	 */
	public void doRefreshIfNeed() {
		if (mListAdapter == null || mListAdapter.getCount() == 0) {
			L.info(TAG, "method->doRefreshIfNeed");
			updateLocationStatus();
			onRefresh(-1);
		}
	}

	@Override
	public String getFragmentTitle() {
		return ResUtil.getString(R.string.people_nearby);
	}

	@Override
	public void initViews(View view) {
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {

			@Override
			public void onRefresh() {
				NearByPeopleFragment.this.onRefresh(-1);
			}
		});
		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setSelector(new ColorDrawable(0));
		mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
		// The load-more footer gets a 78dp bottom padding; its other padding is kept.
		mMoreView.setPadding(mMoreView.getPaddingLeft(), mMoreView.getPaddingTop(), mMoreView.getPaddingRight(), Utils.dipToPx(getActivity(), 78));

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPullToRefreshLayout.getLayoutParams();
		params.topMargin = DpAndPxUtils.dpToPx(50);
		// The load-more footer is added before the empty layout, so the empty view sits below it
		// as a footer that scrolls with the list. It is not the ListView's empty view, and
		// updateEmptyView controls it through its visibility.
		mListView.addFooterView(mMoreView, null, false);
		setLoadStatus(true);

		mListView.setDividerHeight(0);
		mProgressDialog = new CustomProgressDialog(getActivity());

		mListView.setPadding(0, 0, 0, 0);
		mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 悬浮滚动条
		View emptyLayout = View.inflate(getActivity(), R.layout.nearby_empty, null);
		mEmptyView = emptyLayout.findViewById(R.id.nearby_empty);
		mEmptyText = (TextView) emptyLayout.findViewById(R.id.empty_text);
		mEmptyImage = (ImageView) emptyLayout.findViewById(R.id.empty_img);
		mEmptyProgerss = (ProgressBar) emptyLayout.findViewById(R.id.empty_loading);
		mEmptyButton = (Button) emptyLayout.findViewById(R.id.empty_button);
		// Without location permission, the button asks for it and, once granted, starts locating.
		// With permission already held, it asks the user to turn on location services.
		mEmptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!LocationCheckPermission.hasLocationPermissions()) {
					requestLocationPermission(new Action.Action0<Boolean>() {
						@Override
						public void invoke(Boolean isGranted) {
							if (isGranted) {
								LocationUtils.requestLocationWithPermission();
								onLocationPermissionSuccess();
							}
						}
					});
				} else {
					LocationCheckPermission.requestLocationEnable(getActivity());
				}
			}
		});
		mListView.addFooterView(emptyLayout);
		mListAdapter = new NearByPeopleAdapter();
		mListView.setAdapter(mListAdapter);
		if(mListAdapter instanceof HeadDataObserver){
			HeadDataMonitorHelper.getInstance().addDefaultObserver("nearBy", (HeadDataObserver) mListAdapter);
		}
		// Pull-down refresh is only allowed while location is on; requestData applies this check
		// again on each call.
		setDownRefreshEnable(isLocatingEnabled(getActivity()));
		updateListPosition();
		updateFooter();
		mOnScrollHelper = new OnScrollHelper(getActivity(), this);
		// Load-more starts in step with the data model's hasMore flag.
		mOnScrollHelper.setCanLoadMore(mDataSetModel.hasMore);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollHelper != null) {
					mOnScrollHelper.onScrollStateChanged(view, scrollState);
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					updatePositionData();
				}
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
				if (mOnScrollHelper != null) {
					mOnScrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// Whenever the list is at its first item, the parent is told after 100ms that
				// scrolling is upward. A parent that is not set is skipped.
				if (firstVisibleItem == 0) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mParentFragment != null) {
								mParentFragment.onScrollDirection(true);
							}
						}
					}, 100);
				}
			}
		});
	}

	private void setDownRefreshEnable(boolean enable) {
		mPullToRefreshLayout.setRefreshEnable(enable);
	}

	/**
	 * Changes nothing unless the empty footer is visible. Missing permission shows the
	 * locate-failed prompt with its button. Location off shows the enable-locating prompt.
	 * Otherwise a running refresh shows the spinner, and an idle list shows errMsg without the
	 * button or, with no errMsg, keeps any existing text without the button. Only if the text is
	 * empty does it fall back to the locate-failed text with the button.
	 */
	private void updateEmptyView(String errMsg) {
		if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (!hasGpsPermission) {
				AnchorUtil.report(AppUtil.getApplication(), "home_nearby", "empty_data");
				mEmptyProgerss.setVisibility(View.GONE);
				mEmptyImage.setVisibility(View.VISIBLE);
				mEmptyButton.setVisibility(View.VISIBLE);
				mEmptyText.setText(R.string.locate_fail);

			} else if (isLocatingEnabled(activity) && LocationCheckPermission.hasLocationPermissions()) {
				if (mIsRefreshing) {
					updateLoadingView();
				} else {
					AnchorUtil.report(AppUtil.getApplication(), "home_nearby", "empty_data");
					mEmptyProgerss.setVisibility(View.GONE);
					mEmptyImage.setVisibility(View.VISIBLE);
					mEmptyButton.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(errMsg)) {
						if (TextUtils.isEmpty(mEmptyText.getText())) {
							mEmptyText.setText(R.string.locate_fail_2);// 定位失败
							mEmptyButton.setVisibility(View.VISIBLE);
						} else {
							mEmptyButton.setVisibility(View.GONE);
						}
					} else {
						mEmptyText.setText(errMsg);
						mEmptyButton.setVisibility(View.GONE);
					}

				}
			} else {
				mEmptyProgerss.setVisibility(View.GONE);
				mEmptyImage.setVisibility(View.VISIBLE);
				mEmptyButton.setVisibility(View.VISIBLE);
				mEmptyText.setText(R.string.enable_locating);
			}
		}
	}

	private void updateLoadingView() {
		mEmptyProgerss.setVisibility(View.VISIBLE);
		mEmptyImage.setVisibility(View.GONE);
		mEmptyButton.setVisibility(View.GONE);
		mEmptyText.setText(R.string.nearby_loading);
	}

	/**
	 * A permission state of 0 marks permission as missing and status as 0; any other state leaves
	 * status tied to whether location is enabled. The status is then sent asynchronously, and the
	 * response is ignored.
	 */
	private void updateLocationStatus() {
		int state = LocationCheckPermission.getLocationPermissionState(getContext());
		if (state == 0) {
			status = 0;
			hasGpsPermission = false;
		} else {
			hasGpsPermission = true;
			status = isLocatingEnabled(getContext()) ? 1 : 0;
		}
		NetApi netApi = new NetApi<JSONBase>() {

			@Override
			protected void onSuccess(JSONBase result) {
			}
		};
		netApi.addParam("status", status);
		netApi.setUrl(ApiUrls.LOCATION_STATUS);
		netApi.get();
		Net.executeAsync(netApi);
	}

	@Override
	public void onRefresh(int state) {
		// A refresh that arrives during another is dropped, not queued.
		if (isRefreshing()) {
			return;
		}
		L.info(TAG, "method->onRefresh state: " + state);
		if (mListView != null) {
			// Jumps to the top, then calls updatePositionData 50ms later, after the selection has
			// been applied.
			mListView.setSelection(0);
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					updatePositionData();
				}
			}, 50);
			// The list is only made visible here when the profile is complete; otherwise its
			// visibility is left as it is.
			if (ProfileTaskHelper.profileComplete) {
				mListView.setVisibility(View.VISIBLE);
			}
		}
		ProfileDataApi.uploadLocation(getActivity());
		super.onRefresh(state);
		// If the list is still empty after the load starts, the empty footer is shown so the
		// loading or error state has somewhere to appear.
		if (mListAdapter == null || mListAdapter.getCount() == 0) {
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.VISIBLE);
			}
			updateEmptyView(null);
		}
	}

	@Override
	public void onDestroyView() {
		// Listeners are unregistered before the view goes away, because a late callback would
		// touch views and the refresh state.
		for (BDLocationListener listener : mListeners) {
			LocationUtils.removeListener(listener);
		}
		mListeners.clear();
		super.onDestroyView();
		HeadDataMonitorHelper.getInstance().unregisterObserver("","nearBy");
	}

	/**
	 * Runs from onResume when this page is showing and the list is empty. It does nothing during a
	 * refresh or without enabled location and permission. When the fix arrives, it loads only if
	 * the parent still shows this page; otherwise it just updates the empty view.
	 */
	public void requestData() {
		setDownRefreshEnable(isLocatingEnabled(getActivity()));
		if (!isRefreshing() && isLocatingEnabled(getActivity()) && LocationCheckPermission.hasLocationPermissions()) {
			updateLocationStatus();
			updateLoadingView();
			BDLocationListener listenerHelper = new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation bdLocation) {
					printLocationLog("onResume", bdLocation);
					if (Utils.isActivityUnusable(getActivity())) {
						return;
					}
					LocationUtils.removeListener(this);
					mListeners.remove(this);
					if (mParentFragment != null && mParentFragment.isNearByPage()) {
						doRefreshIfNeed();
					} else {
						updateEmptyView(null);
					}
				}
			};
			mListeners.add(listenerHelper);
			LocationUtils.requestLocation(listenerHelper);
		}
	}

	@Override
	public RawData<JSONNearByPeople> requestDataFromNetSync(DataSetModel<JSONNearByPeople> oldDataModel, final int loaderId) {
		FragmentActivity activity = getActivity();
		L.info(TAG, "method->requestDataFromNetSync loaderId: " + loaderId);
		// Both early exits wait 500ms and return null, so onLoadFinished gets a null result and
		// can take the location-unavailable branch.
		if (activity == null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}
			return null;
		}

		if (!isLocatingEnabled(activity) || !hasGpsPermission) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}
			return null;
		}
		L.info(TAG, "method->requestDataFromNetSync do http request");
		// Loader 0 always asks for page 1; any other loader asks for the next page, so with
		// mPageNo at 2 it requests "3".
		int nextPageNo = loaderId == 0 ? 1 : mPageNo + 1;
		String pageNo = String.valueOf(nextPageNo);
		return IndexHelper.getNearbyPeoplePage(activity, pageNo, status == 1);
	}

	public void setListListener(HomeFragment mParentFragment) {
		this.mParentFragment = mParentFragment;
	}

	@Override
	public void onLoadFinished(Loader<RawData<JSONNearByPeople>> loader,
			RawData<JSONNearByPeople> rawData) {

		// A load-more moves the page counter only when it returned data. Only the reset below takes
		// it back to 0.
		if (loader.getId() == 0) {
			mPageNo = 1;
		} else if (rawData != null && rawData.getData() != null) {
			mPageNo++;
		}
		// The pull spinner is stopped before the result is handed to the base class.
		mPullToRefreshLayout.setRefreshing(false);

		FragmentActivity activity = getActivity();
		// A null result while location is disabled, or missing permission, empties the data set
		// before super runs, so the base class shows an empty list.
		if ((rawData == null && (activity != null && !isLocatingEnabled(activity)))
				|| !hasGpsPermission) {
			// location unavailable: reset paging and clear the list
			mPageNo = 0;
			mDataSetModel.dataSet.clear();
		}

		super.onLoadFinished(loader, rawData);
		// Retries a first-page load that came back successful but empty while a valid last
		// location exists, up to three times. After that, reloadCount stays at 3 until some load
		// is not an empty first page, and the empty view keeps its current text.
		boolean reload = (loader.getId() == 0 && rawData != null && rawData.getData() != null
				&& rawData.getData().isEmpty() && LocationUtils.isValidLocation(LocationUtils.getLastLocation()));
		String errMsg = null;
		if (reload) {
			if (reloadCount < 3) {
				reloadCount++;
				doRefresh();
			}
		} else {
			reloadCount = 0;
			if (loader.getId() == 0) {

				// Only first-page loads set an error. A failed server page shows its own message,
				// or a generic server error if that message is empty. Otherwise an offline device
				// shows the network error.
				if (rawData instanceof JSONNearByPeoplePage && !((JSONNearByPeoplePage) rawData).isSuccess()) {
					JSONNearByPeoplePage page = (JSONNearByPeoplePage) rawData;
					errMsg = TextUtils.isEmpty(page.apiErrorMessage) ?
							ResUtil.getString(R.string.find_couple_server_err) : page.apiErrorMessage;
				} else if (!NetworkUtils.isNetworkAvailable()) {
					// 没有网络情况下展示nonetwork
					errMsg = ResUtil.getString(R.string.net_err);
				}
			}
		}
		updateEmptyView(errMsg);

	}

	@Override
	public View onCreateActionBarView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void showLoading(boolean isLoadingMore) {
	}

	@Override
	public void setActionBar() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests data only when the parent reports this page as current and the list is empty.
		boolean visibile = mParentFragment != null && mParentFragment.isNearByPage();
		if (visibile && mListAdapter != null && mListAdapter.isEmpty()) {
			requestData();
		}
	}

	/**
	 * The first time the user switches to this page: locates, then loads the first page.
	 */
	@Override
	protected void onLazyLoad() {
		// Clears the refreshing flag first, so the location callback in
		// onLocationPermissionSuccess starts a refresh instead of only updating the empty view.
		setIsRefreshing(false);
		onLocationPermissionSuccess();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Marks the view as ready for the base class's lazy load, which in turn calls onLazyLoad.
		markLazyLoadPreparedAndLazyLoadIfCan();
	}
}
