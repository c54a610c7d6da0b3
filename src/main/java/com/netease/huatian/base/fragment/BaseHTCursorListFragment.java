/*
 * Cursor-backed pull-to-refresh list screen. onViewCreated binds the list, centre spinner and
 * empty text from the inflated layout, wires the pull and scroll listeners, and calls onDoRefresh.
 * Subclasses load rows and report back through finishLoading, which creates the adapter on first
 * use and swaps cursors afterwards, then updates the "more" footer, the empty text and the list's
 * load state. Pull distance is shown as progress on the action-bar progress bar, so an action bar
 * helper must exist.
 */
package com.netease.huatian.base.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.view.HTListView;

/**
 * 基于 {@link HTListView} 与 {@link HTListAdapter} 的下拉刷新、加载更多列表基类
 */
@Deprecated
public abstract class BaseHTCursorListFragment extends BaseFragment {

	/**
	 * Null until the first finishLoading call, so getCount, getCursor and notifyDataSetChange must
	 * not run before data has arrived.
	 */
	private CursorAdapter mHTListAdapter;
	private HTListView mHTListView;
	private ProgressBar mProgressBar;
	private TextView mEmptyTv;
	private View mMoreView;
	private ProgressBar mMoreProgress;
	private TextView mMoreTxt;

	public HTListView getHTListView() {
		return this.mHTListView;
	}

	protected int getCount() {
		return mHTListAdapter.getCount();
	}

	protected Cursor getCursor() {
		return mHTListAdapter.getCursor();
	}

	@Override
	public void initViews(View contentView) {
		mHTListView = (HTListView) contentView.findViewById(R.id.ht_list_view);
		mProgressBar = (ProgressBar) contentView.findViewById(R.id.list_progress);
		mEmptyTv = (TextView) contentView.findViewById(R.id.empty_tv);
		mHTListView
				.setDistanceListener(new HTListView.HTListViewScrollDistanceListener() {

					@Override
					public void onTouchUp() {
						// Uses mActionBarHelper, which BaseFragment only sets when an action bar
						// view exists and needActionBarHelper returns true.
						mActionBarHelper.getProgressBar().setVisibility(
								View.GONE);
						mActionBarHelper.setTitle("");
					}

					@Override
					public void onPulled(float scrollDistance) {
						updateProgress(scrollDistance);
					}
				});

		mHTListView.setHTScrollListener(new HTListView.HTListViewScrollListener() {

			@Override
			public void onRefresh() {
				mActionBarHelper.setLogoVisible(true);
				onDoRefresh();
			}

			@Override
			public void onLoadMore() {
				// The subclass load is started before the footer is switched to its loading text
				// and spinner.
				onDoLoadMore();
				showMoreView(true);
				mMoreProgress.setVisibility(View.VISIBLE);
				mMoreTxt.setText(R.string.base_loading_more);
			}
		});

		mMoreView = View.inflate(getActivity(), R.layout.list_loadmore_item, null);
		mMoreTxt = (TextView) mMoreView.findViewById(R.id.more_text);
		mMoreProgress = (ProgressBar) mMoreView.findViewById(R.id.more_loading);
		// The footer is added before the adapter is set on the list.
		mHTListView.addFooterView(mMoreView);
		if (mHTListAdapter != null) {
			mHTListView.setAdapter(mHTListAdapter);
		}
	}

	protected void finishLoading(Cursor newCursor, boolean hasMore) {
		if (mHTListAdapter == null) {
			mHTListAdapter = new HTListAdapter(getActivity(), newCursor);
			mHTListView.setAdapter(mHTListAdapter);
		} else {
			// Later results keep the same adapter on the list and only replace its cursor.
			mHTListAdapter.swapCursor(newCursor);
		}

		// The footer is changed only after a load-more: more rows hide it, and no more rows leave
		// it showing the no-more text without its spinner.
		if (mHTListView.getState() == HTListView.HTState.LOAD_MORE) {
			if (hasMore) {
				showMoreView(false);
			} else {
				showMoreView(true);
				mMoreTxt.setText(R.string.no_more_data);
				mMoreProgress.setVisibility(View.GONE);
			}
		}

		mActionBarHelper.setLogoVisible(false);
		mProgressBar.setVisibility(View.GONE);
		// The empty text appears when there are no rows. The list spinner is hidden because
		// loading has finished.
		if (mHTListAdapter.getCount() == 0) {
			mEmptyTv.setText(R.string.empty_love_list);
			mEmptyTv.setVisibility(View.VISIBLE);
		} else {
			mEmptyTv.setVisibility(View.GONE);
		}
		// Passes hasMore to the list so it knows whether another load-more may start.
		mHTListView.setLoadComplete(hasMore);
	}

	protected void notifyDataSetChange() {
		mHTListAdapter.notifyDataSetChanged();
	}

	protected abstract void onDoRefresh();

	protected abstract void onDoLoadMore();

	protected abstract View createCursorView(Context context,
			LayoutInflater inflater, Cursor cursor);

	protected abstract void doBindView(View convertView, Context context,
			Cursor cursor);

	class HTListAdapter extends CursorAdapter {

		public HTListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			doBindView(view, context, cursor);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are list positions, not cursor row ids.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Row views come from the subclass; CursorAdapter then calls bindView, which forwards
			// to doBindView.
			View view = createCursorView(context, inflater, cursor);
			return view;
		}
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ht_comman_list_view, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// The first refresh starts here. The centre spinner then shows unless that refresh has
		// already produced rows.
		onDoRefresh();
		updateProgressbar();
		showActionBar();
	}

	private void updateProgressbar() {
		if (mHTListAdapter == null || mHTListAdapter.getCount() == 0) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private void updateProgress(float scrollDistance) {
		int progress = dy2Progress(scrollDistance);
		ProgressBar progressBar = mActionBarHelper.getProgressBar();
		progressBar.setProgress(progress);
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private int dy2Progress(float scrollDistance) {
		int progress;
		// Maps pull distance onto 0..100: with a pull distance of 200, a scroll of 50 gives 50 /
		// 200 * 100 = 25, a negative scroll gives 0, and 200 or more gives 100.
		if (scrollDistance < 0) {
			progress = 0;
		} else if (scrollDistance < mHTListView.getPullDistance()) {
			progress = (int) (scrollDistance / mHTListView.getPullDistance() * 100);
		} else {
			progress = 100;
		}
		return progress;
	}

	private void showActionBar() {
		View actionBar = getActionBarHelper().getRootView();
		if (actionBar.getVisibility() != View.VISIBLE) {
			actionBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideActionBar() {
		View actionBar = getActionBarHelper().getRootView();
		if (actionBar.getVisibility() != View.GONE) {
			actionBar.setVisibility(View.GONE);
		}
	}

	private void showMoreView(boolean show) {
		if (show) {
			mMoreView.setVisibility(View.VISIBLE);
		} else {
			mMoreView.setVisibility(View.GONE);
		}
	}

}
