/*
 * Shows two tabbed lists of praise records: page 0 lists rows of the local praise table whose
 * praiseMe is "true", and page 1 lists rows whose praiseMe is "false". Each page has two kinds of
 * loader. A cursor loader shows the cached rows. A PraiseLoader fetches one page of results
 * through PraiseHelper. When the cursor returns for the first time, handleCursor starts the
 * network loader, and each network result goes to handlePage0Loader or handlePage1Loader. Those
 * handlers update the adapter's hasMore flag, advance that page's pageIndex and make sure the
 * cursor loader is running. Page positions and cursor ids are tied together by the rule position =
 * id - 4.
 */
package com.netease.huatian.module.message;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseViewPageLoadFragment;
import com.netease.huatian.base.provider.HuatianContentProvider;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.GenderUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.view.ToastUtils;

import java.util.HashMap;
import com.netease.huatian.common.utils.base.HashMapUtils;

public class PraiseViewPageFragment extends BaseViewPageLoadFragment implements
		OnBackPressedListener {
	/**
	 * BEPRAISED and PRAISE are the type passed to PraiseLoader, the MORE values are loader ids for
	 * later pages, and the cursor ids minus 4 give the page position (4 maps to 0, 5 maps to 1).
	 */
	public static final int BEPRAISED = 0;
	public static final int PRAISE = 1;
	public static final int BEPRAISED_MORE = 2;
	public static final int PRAISE_MORE = 3;
	public static final int BEPRAISE_CURSOR_ID = 4;
	public static final int PRAISE_CURSOR_ID = 5;

	private boolean hasMore = false;
	private int mUnreadCount;
	private int mConversationId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without arguments, both fields keep their default of 0, so handleBack never lowers the
		// unread count.
		Bundle arguments = getArguments();
		if (arguments != null) {
			mUnreadCount = arguments.getInt("unread",
					0);
			mConversationId = arguments.getInt("_id",
					-1);
		}
	}

	@Override
	public void startCursorLoader(int loaderId, Bundle args) {
		// initLoader reuses an existing loader with the same id instead of creating a new one.
		getLoaderManager().initLoader(loaderId, args, mCallBacks);
	}

	@Override
	public void initPageAdapter() {
		mPageAdapter = new PraiseViewPageAdapter(getActivity(), this);
		// Positions 0 and 1 must match the cursor ids minus 4 and the per-page handlers below.
		mPageAdapter.addPage(0, mPageAdapter.createPage(R.layout.base_list_layout,
				R.string.message_praiseed));
		mPageAdapter.addPage(1, mPageAdapter.createPage(R.layout.base_list_layout,
				R.string.message_praise));
	}

	@Override
	public void initViewPage() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setOnBackPressedListener(this);
		}
		setCurrentPosition(0);
	}

	@Override
	public void setActionBar() {
		getActionBarHelper().setTitle(R.string.message_praise_title);
		getActionBarHelper().setShowBack(true);
	}

	@Override
	public void initPageIndicator() {
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setBackgroundColor(0xfffafafa);
		mPageIndicator.setOnPageChangeListener(new PageChangeListener(this));
	}

	@Override
	public Loader<HashMap<String, Object>> getPage0Loader(Bundle args) {
		// The loader copies the page's current pageIndex when it is created, so later increments
		// do not change it.
		return new PraiseLoader(getActivity(), ((PraiseViewPageAdapter) mPageAdapter).pages.get(0).pageIndex,
				BEPRAISED);
	}

	@Override
	public Loader<HashMap<String, Object>> getPage1Loader(Bundle args) {
		return new PraiseLoader(getActivity(), ((PraiseViewPageAdapter) mPageAdapter).pages.get(1).pageIndex,
				PRAISE);
	}

	@Override
	public void handlePage0Loader(HashMap<String, Object> map) {
		// When the result reports more data, the adapter's flag is set and pageIndex advances, so
		// the next BEPRAISED_MORE loader asks for the following page; for example, index 2 becomes
		// 3.
		hasMore = HashMapUtils.getBoolean(map, "hasMore", false);
		if (HashMapUtils.getBoolean(map, "hasMore", false)) {
			((PraiseFollowListAdapter) ((PraiseViewPageAdapter) mPageAdapter)
					.getAdapter(0)).hasMore = true;
			((PraiseViewPageAdapter) mPageAdapter).pages.get(0).pageIndex++;
		} else {
			((PraiseFollowListAdapter) ((PraiseViewPageAdapter) mPageAdapter)
					.getAdapter(0)).hasMore = false;
		}

		// Starts the cached-rows query only when it is absent or stopped, so each network result
		// does not start a new cursor loader.
		if (getLoader(BEPRAISE_CURSOR_ID)==null||!getLoader(BEPRAISE_CURSOR_ID).isStarted() ){
			startCursorLoader(BEPRAISE_CURSOR_ID, null);
		}
	}

	@Override
	public void handlePage1Loader(HashMap<String, Object> map) {
		// Mirrors handlePage0Loader for page 1, using PRAISE_CURSOR_ID.
		if (HashMapUtils.getBoolean(map, "hasMore", false)) {
			((PraiseFollowListAdapter) ((PraiseViewPageAdapter) mPageAdapter)
					.getAdapter(1)).hasMore = true;
			((PraiseViewPageAdapter) mPageAdapter).pages.get(1).pageIndex++;
		} else {
			((PraiseFollowListAdapter) ((PraiseViewPageAdapter) mPageAdapter)
					.getAdapter(1)).hasMore = false;
		}
		if (getLoader(PRAISE_CURSOR_ID)==null||!getLoader(PRAISE_CURSOR_ID).isStarted() ){
			startCursorLoader(PRAISE_CURSOR_ID, null);
		}
	}

	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int loaderId, Bundle args) {
		L.debug(this, "onCreateLoader " + loaderId);
		// Only the two follow-up ids are built here, and every other id goes to the base class.
		switch (loaderId) {
		case BEPRAISED_MORE:
			return new PraiseLoader(getActivity(), ((PraiseViewPageAdapter) mPageAdapter).pages.get(0).pageIndex,
					BEPRAISED);
		case PRAISE_MORE:
			return new PraiseLoader(getActivity(), ((PraiseViewPageAdapter) mPageAdapter).pages.get(1).pageIndex,
					PRAISE);
		default:
			break;
		}
		return super.onCreateLoader(loaderId, args);
	}
	
	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> data) {
		L.debug(this, "onLoadFinished " + loader.getId());
		// Follow-up results go through the same handlers as first-page results, so pageIndex keeps
		// advancing page by page.
		switch (loader.getId()) {
		case BEPRAISED_MORE:
			handlePage0Loader(data);
			break;
		case PRAISE_MORE:
			handlePage1Loader(data);
			break;
		default:
			super.onLoadFinished(loader, data);
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateCursorLoader(int id, Bundle arg1) {
		L.debug(this, "onCreateCursorLoader praiseMe =?," + id);
		// Before a page's first query, its state is set to 0.
		if (!((PraiseViewPageAdapter) mPageAdapter).pages.get(id - 4).initialized) {
			((PraiseViewPageAdapter) mPageAdapter).setPageState(id - 4,
					0);
		}
		switch (id) {
		case BEPRAISE_CURSOR_ID:
			// The selection compares praiseMe with the string "true" or "false", which splits the
			// table between the two pages.
			String[] select1 = new String[] { "true" };
			return new CursorLoader(getActivity(), HuatianContentProvider.PraiseTable.CONTENT_URI, null, "praiseMe =?",
					select1, null);
		case PRAISE_CURSOR_ID:
			String[] select2 = new String[] { "false" };
			return new CursorLoader(getActivity(), HuatianContentProvider.PraiseTable.CONTENT_URI, null, "praiseMe =?",
					select2, null);

		default:
			return null;
		}
	}

	@Override
	public void onCursorLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case BEPRAISE_CURSOR_ID:
			handleCursor(0, cursor);
			break;
		case PRAISE_CURSOR_ID:
			handleCursor(1, cursor);
			break;
		default:
			break;
		}


	}

	// Shows cached rows and, on the first load of a page, fetches fresh data from the network
	private  void handleCursor (int position,Cursor cursor){
		// hasCache is read before the branches below set initialized, so it records whether this
		// page had been loaded before this cursor arrived.
		PraiseViewPageAdapter pageAdapter = (PraiseViewPageAdapter) mPageAdapter;
		boolean hasCache = pageAdapter.pages.get(position).initialized;
		// With a non-empty cursor, the rows are shown at once, the state becomes 2, and the load
		// status and scroll helper follow the adapter's hasMore flag.
		if (cursor.moveToFirst()) {
			GenderUtils.refresh(getActivity());
			((SimpleCursorAdapter) ((PraiseViewPageAdapter) mPageAdapter)
					.getAdapter(position)).swapCursor(cursor);
			pageAdapter.pages.get(position).initialized = true;
			pageAdapter.setPageState(position, 2);
			pageAdapter.setLoadStatus(
					!((PraiseFollowListAdapter) ((PraiseViewPageAdapter) mPageAdapter)
							.getAdapter(position)).hasMore, position);
			((OnScrollHelper) ((PraiseViewPageAdapter) mPageAdapter)
					.getScrollListener(position))
					.setCanLoadMore(((PraiseFollowListAdapter) ((PraiseViewPageAdapter) mPageAdapter)
							.getAdapter(position)).hasMore);
			// On the first arrival with a network, a fresh page is requested and loading more
			// stays enabled; with no network, the load status is set to true.
			if (!hasCache && NetworkUtils.isNetworkAvailable(getActivity())) {
				pageAdapter.pages.get(position).initialized = true;
				startMapLoader(position, null);
				pageAdapter.setLoadStatus(false, position);
				((OnScrollHelper) ((PraiseViewPageAdapter) mPageAdapter)
						.getScrollListener(position)).setCanLoadMore(true);
			} else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				pageAdapter.setLoadStatus(true, position);
			}
		} else {
			// With an empty cursor on the first arrival, the code fetches from the network if it
			// can and otherwise shows an error toast; an empty cursor after the page has been
			// loaded sets the state to 1.
			if (!hasCache) {
				pageAdapter.pages.get(position).initialized = true;
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					pageAdapter.setPageState(position, 0);
					startMapLoader(position, null);
				} else {
					pageAdapter.setLoadStatus(true, position);
					ToastUtils.show(getActivity(), R.string.net_err);
				}
			} else {
				pageAdapter.setPageState(position, 1);
			}
		}
	}

	public AbsListView.OnScrollListener initOnScrollListener(int position) {
		// Each page gets its own scroll helper, whose callback carries the page position; loading
		// more starts enabled until handleCursor updates it.
		OnScrollHelper autoLoadScrollListener = new OnScrollHelper(
				getActivity(), new LoadMoreCallback(this, position));
		autoLoadScrollListener.setCanLoadMore(true);
		return autoLoadScrollListener;
	}

	public AdapterView.OnItemClickListener initOnItemClickListener(int position) {
		return new ItemClickListener(this);
	}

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

	@Override
	public boolean handleBack() {
		// Each time back is handled, the "digg" notification and read state are cleared, and the
		// unread count drops by one only when the fragment was opened with a positive unread
		// count.
		PraiseHelper.clearNotification(getActivity(), "digg");
		PraiseHelper.markRead(getActivity(), "digg");
		if (mUnreadCount > 0) {
			PraiseHelper.updateUnreadCount(getActivity(), -1);
		}
		return super.handleBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A raw AsyncTaskLoader whose loadInBackground returns the map from
	 * PraiseHelper.loadPraiseList for the page index and type fixed in the constructor.
	 */
	public static class PraiseLoader extends
			AsyncTaskLoader {

		private int page;
		private int type;

		public PraiseLoader(Context context, int page, int type) {
			super(context);
			this.page = page;
			this.type = type;
		}

		@Override
		public Object loadInBackground() {
			return loadPage();
		}

		public HashMap<String, Object> loadPage() {
			return PraiseHelper.loadPraiseList(j(), page, type);
		}
	}
}
