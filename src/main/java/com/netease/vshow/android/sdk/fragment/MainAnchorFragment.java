/*
 * Shows one category of anchors as a paged two-column grid and keeps the host activity told of its
 * load state and content height. requestAnchors asks the server for 26 anchors of page pageNo, and
 * onSuccess parses them and adds the new ones to the same anchors list the adapter shows. It then
 * recomputes the grid height and passes it to the AnchorPageListener. Loading starts on resume or
 * when the fragment becomes visible and is not yet loaded. reload restarts at page 1, which makes
 * the next success clear the list, and loadMore asks for the next page until lastPage is set.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;
import com.netease.vshow.android.sdk.adapter.AnchorGridAdapter;
import com.netease.vshow.android.sdk.http.ApiResponseListener;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.entity.Anchor;
import com.netease.vshow.android.sdk.listener.AnchorPageListener;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAnchorFragment extends Fragment implements AdapterView.OnItemClickListener, ApiResponseListener {

	/**
	 * The host must be a VshowMainActivity or the cast in onAttach throws; listener stays null if
	 * it does not also implement AnchorPageListener, and every listener call checks for null.
	 */
	protected VshowMainActivity activity;
	protected ProgressBar progressBar;
	protected GridView anchorGrid;
	protected BaseAdapter adapter;
	/**
	 * The adapter is built on this very list, so adding to or clearing it and then calling
	 * notifyDataSetChanged updates the grid.
	 */
	protected List<Anchor> anchors = new ArrayList<Anchor>();
	private String anchorType;
	private int position;
	/**
	 * Next page to request, starting at 1; only onAnchorsLoaded advances it, so an empty or
	 * unparsable page is asked for again.
	 */
	private int pageNo = 1;

	private AnchorPageListener listener;

	/**
	 * Cleared when a request starts and set when a result is shown; it stops onResume and
	 * setUserVisibleHint from requesting again.
	 */
	private boolean loaded = false;// 已经请求过
	/**
	 * Set only after onCreateView has found progressBar, which requestAnchors touches.
	 */
	private boolean viewReady = false;
	/**
	 * Set when a page brings fewer than 26 items or none, and cleared at the start of every
	 * request.
	 */
	private boolean lastPage = false;

	/**
	 * Measured from the first item view only once, then reused for every height computation.
	 */
	private int itemHeight;
	private int gridHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (VshowMainActivity) activity;
		try {
			listener = (AnchorPageListener) this.activity;
		} catch (ClassCastException e) {
			LogUtils.error(MainAnchorFragment.class.getSimpleName(), e.getMessage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding a non-null "anchorType", since
		// requestAnchors calls equals on it.
		anchorType = getArguments().getString("anchorType");
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_view_main, null);
		anchorGrid = (GridView) view.findViewById(R.id.main_anchor_grid_view);

		anchorGrid.setOnItemClickListener(this);
		adapter = new AnchorGridAdapter(activity, anchors);
		anchorGrid.setAdapter(adapter);
		progressBar = (ProgressBar) view.findViewById(R.id.main_anchor_progress_bar);
		// Set last, so a visibility change can only start a request once both the grid and the
		// progress bar exist.
		viewReady = true;

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This covers a fragment that is already visible when it resumes; setUserVisibleHint
		// covers a fragment that becomes visible later.
		if (getUserVisibleHint() && !loaded) {
			requestAnchors();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Anchor anchor = anchors.get(position);

		// Anchors whose roomType is 1 open no room, but the fade transition is still applied.
		if (anchor.getRoomType() != 1) {
			intent.setClass(activity, LiveActivity.class);
			intent.putExtra("roomId", anchor.getRoomId());
			intent.putExtra("roomType", anchor.getRoomType());
			startActivity(intent);
		}
		activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
	}

	/**
	 * The height is recomputed before notifyDataSetChanged, and pageNo is raised last so the next
	 * loadMore asks for the following page.
	 */
	private void onAnchorsLoaded() {
		progressBar.setVisibility(View.INVISIBLE);
		loaded = true;
		updateGridHeight(anchorGrid);
		adapter.notifyDataSetChanged();
		pageNo++;
	}

	public void reload() {
		// pageNo is reset even when the view is not ready; the old anchors are only cleared in
		// onSuccess, once page 1 has arrived.
		pageNo = 1;
		if (viewReady) {
			requestAnchors();
		} else {
			LogUtils.debug("fanwenda", "reLoad()" + String.valueOf(viewReady));
		}
	}

	public void loadMore() {
		if (viewReady && !lastPage) {
			requestAnchors();
		} else {
			// When no request is made, the current gridHeight is reported again so the listener
			// gets an answer for its load-more call.
			if (lastPage) {
				String toast = getResources().getString(R.string.chat_group_notice_toast_is_last_page);
				Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
			}
			if (listener != null) {
				listener.onContentHeightChanged(position, this, gridHeight);
			}
		}
	}

	private void requestAnchors() {
		loaded = false;
		lastPage = false;
		if (listener != null) {
			listener.onPageLoading(position, this, pageNo);
		}
		progressBar.setVisibility(View.VISIBLE);
		// The hot tab at position 0 is sent as typeId 0, and every other tab sends anchorType
		// itself; for example, type "5" on page 3 gives "?typeId=5&pageSize=26&pageNo=3".
		if (position == 0 && anchorType.equals("hot")) {
			HttpClient.requestJsonArray(AppConfig.SERVER_URL + "/spe-data/api/index/sdk-anchorlist.htm" + "?typeId=" + "0" + "&pageSize=" + 26 + "&pageNo="
					+ pageNo, null, this);
		} else {
			HttpClient.requestJsonArray(AppConfig.SERVER_URL + "/spe-data/api/index/sdk-anchorlist.htm" + "?typeId=" + anchorType + "&pageSize=" + 26
					+ "&pageNo=" + pageNo, null, this);
		}
	}

	/**
	 * Keys read without an isNull check (ownerId, roomId, live, crowd, sex, level, avatar,
	 * userNum, roomType) are required; if one is missing, JSONException drops the whole page in
	 * onSuccess.
	 */
	private List<Anchor> parseAnchors(JSONArray json) throws JSONException {
		List<Anchor> result = new ArrayList<Anchor>();
		JSONObject temp = null;
		for (int i = 0; i < json.length(); i++) {
			Anchor anchor = new Anchor();
			temp = json.getJSONObject(i);
			if (!temp.isNull("userId")) {
				anchor.setUserId(temp.getLong("userId"));
			}
			anchor.setOwnerId(temp.getLong("ownerId"));
			anchor.setRoomId(temp.getInt("roomId"));
			if (!temp.isNull("nick"))
				anchor.setNick(StringUtils.parseText((temp.getString("nick"))).toString());
			if (!temp.isNull("location"))
				anchor.setLocation(temp.getString("location"));
			anchor.setLive(temp.getBoolean("live"));
			if (!temp.isNull("duration"))
				anchor.setDuration(temp.getString("duration"));
			anchor.setCrowd(temp.getInt("crowd"));
			if (!temp.isNull("cover"))
				anchor.setCover(temp.getString("cover"));
			if (!temp.isNull("anchorType"))
				anchor.setAnchorType(temp.getInt("anchorType"));
			if (!temp.isNull("anchorCategory"))
				anchor.setAnchorCategory(temp.getInt("anchorCategory"));
			if (!temp.isNull("badge"))
				anchor.setBadge(temp.getString("badge"));
			anchor.setSex(temp.getInt("sex"));
			anchor.setLevel(temp.getInt("level"));
			anchor.setAvatar(temp.getString("avatar"));
			anchor.setUserNum(temp.getLong("userNum"));
			anchor.setRoomType(temp.getInt("roomType"));
			if (!temp.isNull("roomName"))
				anchor.setRoomName(temp.getString("roomName"));
			if (!temp.isNull("goldenSkinType"))
				anchor.setGoldenSkinType(temp.getInt("goldenSkinType"));
			result.add(anchor);
		}
		return result;
	}

	public void updateGridHeight(GridView gridView) {
		gridHeight = 0;
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {
			int verticalSpace = activity.getResources().getDimensionPixelOffset(R.dimen.main_anchor_gridview_verticalSpacing);
			if (itemHeight == 0) {
				View itemView = listAdapter.getView(0, null, gridView);
				itemView.measure(0, 0);
				itemHeight = itemView.getMeasuredHeight();
			}

			// Two columns are assumed: 5 items with itemHeight 300 and spacing 10 give (5+1)/2 = 3
			// rows, (300+10)*3+10 = 940; 4 items give (310)*2+10 = 630.
			if (listAdapter.getCount() % 2 == 1) {
				gridHeight += (itemHeight + verticalSpace) * ((listAdapter.getCount() + 1) / 2) + verticalSpace;// 兼容个数为单数的情况

			} else if (listAdapter.getCount() % 2 == 0) {
				gridHeight += (itemHeight + verticalSpace) * (listAdapter.getCount() / 2) + verticalSpace;
			}
			// Keeps the grid from taking focus.
			gridView.setFocusable(false);
			gridView.setFocusableInTouchMode(false);
			if (listener != null) {
				listener.onContentHeightChanged(position, this, gridHeight);
			}
		}
	}

	public void reportGridHeight() {
		// Nothing is reported until a height has been computed at least once.
		if (gridHeight > 0 && listener != null) {
			listener.onContentHeightChanged(position, this, gridHeight);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && viewReady && !loaded) {
			requestAnchors();
		}
	}

	private void addAnchors(List<Anchor> an) {
		LogUtils.debug("MainAnchorFragment", "(addAnchors(List<Anchor> data)----->" + an.size());
		for (Anchor anchor : an) {
			// Duplicates are found with Anchor's equals, so an anchor already shown from an
			// earlier page is not added again.
			if (!anchors.contains(anchor)) {
				anchors.add(anchor);
			}
		}
		LogUtils.debug("MainAnchorFragment", "(anchors----->" + this.anchors.size());
		// The check counts the incoming page, not the anchors actually added, so a full page of 26
		// duplicates still does not mark the last page.
		if (an.size() < 26)
			lastPage = true;
	}

	@Override
	public void onSuccess(String url, int reqId, Header[] headers, JSONArray response) {
		LogUtils.debug("chenbingdong", "onSuccess url----->" + url);
		// On page 1 the old list is emptied first, so reload replaces the contents instead of
		// adding to them.
		if (pageNo == 1) {

			anchors.clear();
			adapter.notifyDataSetChanged();

		}
		if (response.length() > 0) {
			LogUtils.debug("MainAnchorFragment", "(response.length()----->" + response.length());
			try {
				addAnchors(parseAnchors(response));
				onAnchorsLoaded();
			} catch (JSONException e) {
				e.printStackTrace();
				String toast = getResources().getString(R.string.toast_json_error);
				Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				// A parse error counts as loaded, so becoming visible again does not retry; pageNo
				// is not raised.
				loaded = true;
				if (listener != null) {
					listener.onLoadFailed(position, this);
				}
			}
		} else {
			// An empty page reports height 0 and leaves loaded as it was.
			progressBar.setVisibility(View.INVISIBLE);
			lastPage = true;
			String toast = getResources().getString(R.string.chat_group_notice_toast_is_last_page);
			Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.onContentHeightChanged(position, this, 0);
			}
		}
	}


	@Override
	public void onFailure(String url, int reqId, Header[] headers, Throwable e, String errorMsg) {
		LogUtils.debug("chenbingdong", "onFailure url----->" + url);
		progressBar.setVisibility(View.INVISIBLE);
		// loaded stays false only when nothing is shown, so an empty fragment tries again on its
		// next resume or when it becomes visible again.
		if (anchors != null && anchors.size() > 0) {
			loaded = true;
		} else {
			loaded = false;
		}

		if (listener != null) {
			listener.onLoadFailed(position, this);
		}
	}

}
