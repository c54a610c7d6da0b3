/*
 * List fragment on BaseLoaderFragment whose layout holds a list, empty view, progress container
 * and edit panel, plus a separately inflated auto-load-more footer. Setup runs the subclass hooks
 * in a fixed order: initList, initAdapter, setAdapter, then setActionBar. Map loaders with id 1
 * (net) and id 2 (more) are created through getNetLoader and getMoreLoader, and their results go
 * to the matching handle method. Cursor loaders are routed through getCursorLoader and
 * handleCursorLoadResult. onStateChanged switches which of progress, empty and list is visible.
 */
package com.netease.huatian.base.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;

import java.util.HashMap;

public abstract class BaseListLoaderFragment extends BaseLoaderFragment
		implements OnBackPressedListener {

	protected ListView mListView;

	protected ListAdapter mAdapter;

	protected View mEmptyView;

	protected View mProgressView;

	protected View mEditPanel;

	protected View mMoreView;

	protected AdapterView.OnItemLongClickListener mOnItemLongClickListener;

	protected AdapterView.OnItemClickListener mOnItemClickListener;

	protected AbsListView.OnScrollListener mOnScrollListener;

	protected SimpleCursorAdapter.ViewBinder mViewBinder;

	protected Loader<HashMap<String, Object>> mNetLoader;

	protected Loader<HashMap<String, Object>> mMoreLoader;

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_list_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mListView = (ListView) view.findViewById(android.R.id.list);
		mEmptyView = view.findViewById(R.id.empty);
		// Kept invisible until onStateChanged(1) shows it, so no empty message flashes before
		// loading.
		mEmptyView.setVisibility(View.INVISIBLE);
		mProgressView = view.findViewById(R.id.progressContainer);
		mEditPanel = view.findViewById(R.id.edit_panel);
		// This class does not attach the footer to the list; a subclass can add it in initList,
		// before setAdapter.
		mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout,
				null);
		initList();

		initAdapter();

		mListView.setAdapter(mAdapter);

		setActionBar();
	}

	/**
	 * call before setAdapter()
	 */
	public abstract void initList();

	/**
	 * call before setAdapter
	 */
	public abstract void initAdapter();

	/**
	 * called after adapter has set
	 */
	public abstract void setActionBar();

	@SuppressWarnings("deprecation")
	protected void setLoadStatus(boolean finish) {
		TextView text = (TextView) mMoreView.findViewById(R.id.more_text);
		View loading = mMoreView.findViewById(R.id.more_loading);
		mMoreView.setVisibility(View.VISIBLE);
		if (finish) {
			text.setText(R.string.base_no_more);
			loading.setVisibility(View.GONE);
		} else {
			text.setText(R.string.base_loading_more);
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
		// A bundle is created when none is passed so "loader_id" can be stored; the created loader
		// can read which id it serves. Ids other than 1 and 2 get no loader.
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("loader_id", id);
		switch (id) {
		case 1:
			return getNetLoader(args);
		case 2:
			return getMoreLoader(args);
		}
		return null;
	}

	protected abstract Loader<Cursor> getCursorLoader(Bundle args);

	protected abstract Loader<HashMap<String, Object>> getNetLoader(Bundle args);

	protected abstract Loader<HashMap<String, Object>> getMoreLoader(
			Bundle args);

	protected abstract void handleCursorLoadResult(Cursor c);

	protected abstract void handleNetLoadResult(HashMap<String, Object> map);

	protected abstract void handleMoreLoadResult(HashMap<String, Object> map);

	@Override
	public Loader<Cursor> onCreateCursorLoader(int id, Bundle args) {
		return getCursorLoader(args);
	}

	@Override
	public void onCursorLoadFinished(Loader<Cursor> loader, Cursor data) {
		handleCursorLoadResult(data);
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> data) {
		// Results from ids other than 1 and 2 are ignored.
		int id = loader.getId();
		switch (id) {
		case 1:
			handleNetLoadResult(data);
			break;
		case 2:
			handleMoreLoadResult(data);
			break;
		}
	}

	/**
	 * State 0 shows only progress, 1 only the empty view, and 2 and 3 only the list; other values
	 * leave visibility unchanged.
	 */
	public void onStateChanged(int newState) {
		switch (newState) {
		case 0:
			mProgressView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			break;
		case 1:
			mProgressView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			break;
		case 2:
			mProgressView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		case 3:
			mProgressView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
