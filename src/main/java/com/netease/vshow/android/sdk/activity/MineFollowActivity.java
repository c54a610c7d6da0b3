/*
 * Shows the signed-in user's followed accounts. Creation shows the loading view and posts to the
 * live-anchor endpoint. When that answers, the screen either fills the XListView with a plain user
 * list (no live anchors) or builds two sections, a two-column grid of live anchors and a list of
 * other followed users, wrapped as MineFollowContentItem and shown through FollowContentAdapter.
 * Both paths then request page 1 of the follow list, whose callback sorts the page and appends it
 * to the shared users list. anchorCount and userCount start at -1 so that the empty view appears
 * only once both requests have answered with zero.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.adapter.FollowContentAdapter;
import com.netease.vshow.android.sdk.adapter.LiveAnchorAdapter;
import com.netease.vshow.android.sdk.adapter.FollowUserAdapter;
import com.netease.vshow.android.sdk.entity.Anchor;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.MineFollowContentItem;
import com.netease.vshow.android.sdk.entity.MineFollowItem;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.fragment.MineUserDialogFragment;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.HttpCallback;
import com.netease.vshow.android.sdk.utils.HttpRequestUtil;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;
import com.netease.vshow.android.sdk.view.FixedListView;
import com.netease.vshow.android.sdk.view.HeaderGridView;
import com.netease.vshow.android.sdk.view.LoadView;
import com.netease.vshow.android.sdk.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 关注列表
 */
public class MineFollowActivity extends BaseFragmentActivity implements XListView.XListViewListener {

	private static final String logTag = MineFollowActivity.class
			.getSimpleName();

	private TextView titleView;
	private ArrayList<Anchor> anchors = new ArrayList<Anchor>();
	/**
	 * Shared by every FollowUserAdapter created here and by showUserDialog, so list positions and
	 * dialog lookups read the same order.
	 */
	private ArrayList<User> users = new ArrayList<User>();

	private XListView userListView;
	/**
	 * Points to whichever adapter the latest init method built, so FollowListCallback refreshes
	 * the list that is actually on screen.
	 */
	private FollowUserAdapter userAdapter;

	private FixedListView fixedListView;
	private HeaderGridView headerGridView;
	private LiveAnchorAdapter anchorAdapter;
	private ArrayList<MineFollowItem> contentItems = new ArrayList<MineFollowItem>();
	private FollowContentAdapter contentAdapter;

	private LoadView loadView;

	/**
	 * One-based page number; onLoadMore raises it before the request and a failed later page
	 * lowers it back.
	 */
	private int currentPage = 1;
	/**
	 * -1 means the request has not answered yet; both counts must leave -1 before the empty check
	 * runs.
	 */
	private int anchorCount = -1;
	private int userCount = -1;

	private MineFollowContentItem liveContentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_follows);
		initViews();

		refresh();
	}

	private void refresh() {
		loadView.showLoading();

		requestLiveAnchors();
	}

	private void initUserListView() {
		userAdapter = new FollowUserAdapter(MineFollowActivity.this, users);
		userListView.setAdapter(userAdapter);

		userListView.setFooterDividersEnabled(false);

		userListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.dialog_with_white_theme_divider)));
		userListView.setDividerHeight(1);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts one so that list position 1 maps to users index 0.
				showUserDialog(position - 1);
			}
		});

		loadCurrentPage();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.setting_tv_title);
		titleView.setText(R.string.mine_follow_title);

		userListView = (XListView) findViewById(R.id.mine_lv_follow);
		userListView.setCacheColorHint(0);
		// Pull-to-refresh stays off, which is why onRefresh is empty; load-more is turned on only
		// by FollowListCallback.
		userListView.setPullRefreshEnable(false);
		userListView.setPullLoadEnable(false);
		userListView.setXListViewListener(this);

		loadView = (LoadView) findViewById(R.id.load_view);

		loadView.setRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	private void initContentViews() {
		headerGridView = new HeaderGridView(MineFollowActivity.this);
		headerGridView.setCacheColorHint(0);
		headerGridView.setNumColumns(2);
		headerGridView.setGravity(Gravity.CENTER);
		headerGridView.setVerticalSpacing(7);
		headerGridView.setHeaderView(createLabelView(R.string.mine_live));
		headerGridView.setSelector(R.drawable.mine_follow_live_selector);
		anchorAdapter = new LiveAnchorAdapter(MineFollowActivity.this, anchors);
		headerGridView.setAdapter(anchorAdapter);
		headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reuses the activity's own launching intent, so any extras it carried go to
				// LiveActivity along with roomId.
				Intent intent = getIntent();
				intent.setClass(MineFollowActivity.this, LiveActivity.class);
				intent.putExtra("roomId", anchors.get(position).getRoomId());
				startActivity(intent);
			}
		});

		// The live grid is added first, so it comes before the other-users list in
		// FollowContentAdapter.
		liveContentItem = new MineFollowContentItem(headerGridView);
		contentItems.add(liveContentItem);

		fixedListView = new FixedListView(MineFollowActivity.this);
		fixedListView.setCacheColorHint(0);
		// The label header is not selectable and takes position 0, which is why the click handler
		// below subtracts one to index users.
		fixedListView.addHeaderView(createLabelView(R.string.mine_other), null,
				false);
		fixedListView.setHeaderDividersEnabled(false);
		userAdapter = new FollowUserAdapter(MineFollowActivity.this, users);
		fixedListView.setAdapter(userAdapter);
		fixedListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.dialog_with_white_theme_divider)));
		fixedListView.setDividerHeight(1);

		MineFollowContentItem item = new MineFollowContentItem(fixedListView);
		contentItems.add(item);

		fixedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showUserDialog(position - 1);
			}
		});

		// The follow-list request is asynchronous, so userAdapter is already in place when its
		// callback calls notifyDataSetChanged.
		loadCurrentPage();

		contentAdapter = new FollowContentAdapter(this, contentItems);
		// Replaces the plain user adapter on the outer list; users now appear inside fixedListView
		// and the outer list only stacks the two sections.
		userListView.setAdapter(contentAdapter);
		userListView.setDivider(null);
	}

	private View createLabelView(int labelId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mine_follow_label_layout, null);
		TextView labelText = (TextView) view
				.findViewById(R.id.mine_follow_tv_label);
		labelText.setText(labelId);

		return view;
	}

	protected void showUserDialog(int position) {
		MineUserDialogFragment userDialog = new MineUserDialogFragment();
		Bundle arguments = new Bundle();
		// The index must fall within users; it follows the sorted, appended order that the
		// adapters display.
		arguments.putSerializable("user", users.get(position));
		userDialog.setArguments(arguments);
		userDialog.show(getSupportFragmentManager(), "mineUserDialogFragment");
	}

	private void loadCurrentPage() {
		requestFollowPage(currentPage);
	}

	private void requestFollowPage(int pageNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", LoginInfo.getUserId());
		params.put("encryptToken", LoginInfo.getNewToken());
		params.put("timeStamp", LoginInfo.getTimestamp());
		params.put("random", LoginInfo.getRandom());
		params.put("pageNo", String.valueOf(pageNo));
		// Page size 20 is the threshold FollowListCallback uses to decide whether another page may
		// exist.
		params.put("pageSize", "20");

		HttpRequestUtil.post(AppConfig.baseUrl + "/spe-data/api/follows.htm",
				params, HttpRequestUtil.getHeaders(this),
				new FollowListCallback());
	}

	private void requestLiveAnchors() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", LoginInfo.getUserId());
		params.put("encryptToken", LoginInfo.getNewToken());
		params.put("timeStamp", LoginInfo.getTimestamp());
		params.put("random", LoginInfo.getRandom());

		HttpRequestUtil.post(AppConfig.baseUrl
				+ "/spe-data/api/followsForLiveAnchor.htm", params,
				HttpRequestUtil.getHeaders(this), new LiveAnchorFollowCallback());
	}

	/**
	 * Only the back button's id finishes the activity; any other view is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.setting_btn_back) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		requestFollowPage(currentPage);
	}

	public class LiveAnchorFollowCallback implements HttpCallback {

		@Override
		public void onSuccess(String str) {
			// A retry starts over; the new adapters below replace the old ones before any layout.
			anchors.clear();
			contentItems.clear();
			users.clear();
			anchors.addAll(UserModelParser.parseAnchors(str));
			if (anchors.size() == 0) {
				initUserListView();
			} else {
				initContentViews();
			}

			anchorCount = anchors.size();
			loadView.hideAll();
			if (anchorCount != -1 && userCount != -1) {
				if (anchorCount + userCount == 0) {
					loadView.showEmpty();
				}
			}
		}

		@Override
		public void onFailure(int erroCode) {
			LogUtils.debug(logTag, "erroCode:" + erroCode);
			loadView.showRetry();
		}

	}

	public class FollowListCallback implements HttpCallback {

		@Override
		public void onSuccess(String str) {
			ArrayList<User> usertList = UserModelParser.parseUsers(
					MineFollowActivity.this, str);

			// Orders the fetched page before it is appended. Anchors come before non-anchors,
			// non-anchors are ordered by descending wealth level and anchors by descending anchor
			// level, and equal levels return 1 rather than 0. For example, anchor level 5 against
			// anchor level 3 returns -1, so level 5 comes first. Each page is sorted on its own,
			// so ordering does not span pages.
			Collections.sort(usertList, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareUser((User) lhs, (User) rhs);
				}

				public int compareUser(User lhs, User rhs) {
					if (lhs.isAnchor() && !rhs.isAnchor()) {
						return -1;
					} else if (!lhs.isAnchor() && rhs.isAnchor()) {
						return 1;
					} else if (!lhs.isAnchor() && !rhs.isAnchor()) {
						if (lhs.getWealthLevel() > rhs.getWealthLevel()) {
							return -1;
						}
						return 1;
					} else {
						if (lhs.getAnchorLevel() > rhs.getAnchorLevel()) {
							return -1;
						}
						return 1;
					}
				}
			});

			users.addAll(usertList);
			userAdapter.notifyDataSetChanged();

			// Checks the running total and then the current page size. For example, pages of 20
			// and 5 give a total of 25, which enables load-more, but the 5-user page then disables
			// it.
			if (users.size() < 20) {
				userListView.setPullLoadEnable(false);
			} else {
				userListView.setPullLoadEnable(true);
			}

			if (usertList == null || usertList.size() < 20) {
				userListView.setPullLoadEnable(false);
			}

			if (usertList != null) {
				// Holds the size of the latest page only, not the total across pages.
				userCount = usertList.size();
			} else {
				userCount = 0;
			}

			loadView.hideAll();
			if (anchorCount != -1 && userCount != -1) {
				if (anchorCount + userCount == 0) {
					loadView.showEmpty();
				}
			}
		}

		@Override
		public void onFailure(int erroCode) {
			LogUtils.debug(logTag, "erroCode:" + erroCode);
			// A failed later page rolls back the counter so the next load-more asks for the same
			// page again; a failed first page shows the retry view instead.
			if (currentPage > 1) {
				currentPage--;
			} else {
				loadView.showRetry();
			}
		}

	}
}
