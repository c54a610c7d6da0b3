/*
 * Abstract base fragment that shows a paged list whose pages are fetched off the main thread
 * through the support LoaderManager. Once the view exists, initViews wires the list, a "more"
 * footer, an empty view and a scroll helper, then starts a refresh at once. Refresh and load-more
 * both go through startLoader under the single getLoaderId() id, with a Bundle whose LOAD_ID_KEY
 * tells the subclass's requestDataFromNetSync which kind of load it is. endRefreshOrLoadMore hides
 * the spinner and updates the adapter, scroll helper, footer and empty view. listPosition holds a
 * scroll position to save and restore.
 */
package com.netease.huatian.module.publish.topic.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseTabFragment;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.Objects;

public abstract class BaseFragmentTopicList<T> extends BaseTabFragment
		implements OnScrollHelper.LoadMoreListener, LoaderManager.LoaderCallbacks<T> {
	/**
	 * Both values go under LOAD_ID_KEY in the loader Bundle, so requestDataFromNetSync can tell a
	 * refresh from a load-more even though both share one loader id.
	 */
	public static final int LOAD_ID_REFRESH = 0;
	public static final int LOAD_ID_MORE = 1;
	public static final String LOAD_ID_KEY = "load_id_key";
	protected View mMoreView;
	protected View mEmptyView;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private BaseAdapter mListAdapter;
	protected OnScrollHelper mOnScrollHelper;
	private boolean isActionbarShown = true;
	private boolean isActionbarAnimating = false;
	private ImageView mEmptyIv;
	private TextView mEmptyTv;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_topic_list_fragment, null);
	}

	public void initViews(View view) {
		this.mProgressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
		this.mListView = (ListView) view.findViewById(R.id.list);
		this.mMoreView = View.inflate(getActivity(),
			R.layout.auto_load_more_layout, null);
		// Adds 40dp of bottom padding to the footer while keeping its other padding.
		this.mMoreView.setPadding(mMoreView.getPaddingLeft(), mMoreView.getPaddingTop(), mMoreView.getPaddingRight(), Utils.dipToPx(getActivity(),40.0F));
		this.mEmptyView = view.findViewById(R.id.topic_list_empty_view);
		mEmptyView.setVisibility(View.GONE);
		mEmptyIv = (ImageView) view.findViewById(R.id.load_empty_image);
		mEmptyTv = (TextView) view.findViewById(R.id.load_empty_text);
		mEmptyIv.setImageResource(R.drawable.feature_search_empty);
		mEmptyIv.setVisibility(View.VISIBLE);
		mEmptyTv.setText(R.string.no_topic_list);

		this.mListAdapter = this.getListAdapter();
		// A subclass must return a non-null adapter, or this throws NullPointerException before
		// anything else is wired.
		Objects.requireNonNull(mListAdapter, "mListAdapter is null");
		// The hooks and the footer run before setAdapter, because older ListView versions only
		// accept header and footer views added before the adapter is set; the footer is added as
		// not selectable.
		this.addHeadViewHook(this.mListView);
		this.addFooterHook();
		this.mListView.addFooterView(this.mMoreView, null, false);
		this.mListView.setAdapter(this.mListAdapter);
		// The footer starts in its loading state, with the "loading more" text and spinner shown.
		this.setLoadStatus(false, true);
		this.mOnScrollHelper = new OnScrollHelper(this.getActivity(), this);
		mOnScrollHelper.setScrollDirectionListener(getScrollDirectionListener());
		this.mListView.setOnScrollListener(mOnScrollHelper);
		this.mListView.setDividerHeight(0);
		setActionBar();
		mListView.setOnTouchListener(getBaseOnTouchListener());
		// Starts the first load; -1 is the same state value a released pull-down passes in.
		onRefresh(-1 );
	}

	/**
	 * Returns null only when pull-to-refresh is off and getScrollDirectionListener returns null;
	 * the default getScrollDirectionListener never returns null, so a listener is built unless it
	 * is overridden.
	 */
	protected BaseOnTouchListener getBaseOnTouchListener() {
		BaseOnTouchListener.ScrollDirectionListener scrollDirectionListener = getScrollDirectionListener();
		if (isDownRefreshable() || scrollDirectionListener != null) {
			final BaseOnTouchListener listener = new BaseOnTouchListener();
			listener.listView = mListView;
			if (isDownRefreshable()) {
				BaseOnTouchListener.DownRefreshListener downRefreshListener = new BaseOnTouchListener.DownRefreshListener() {
					@Override
					public void onStateChanged(int state) {
						// Every state change is forwarded, not only the release.
						SFBridgeManager.send(1007, state);
						// -1 means the pull-down has been released to refresh
						if (state == -1) {
							onRefresh(state);
						}
					}
				};
				listener.downRefreshListener = downRefreshListener;
			}
			listener.scrollDirectionListener = scrollDirectionListener;
			return listener;
		}
		return null;
	}

	public abstract void setActionBar();

	/**
	 * Index 0 is the first visible adapter position and index 1 is that row's top offset in
	 * pixels.
	 */
	protected int[] listPosition = { -1, 0 };

	protected void updateListPosition() {
		if (mListView != null && listPosition != null) {
			mListView.setSelectionFromTop(listPosition[0], listPosition[1]);
		}
	}

	protected void updatePositionData() {
		// With no child views the old values stay; for example, row 5 scrolled 30px up is stored
		// as {5, -30} and restored by updateListPosition.
		if (mListView != null && mListView.getChildCount() != 0) {
			listPosition[0] = mListView.getFirstVisiblePosition();
			listPosition[1] = mListView.getChildAt(0).getTop();
		}
	}

	protected abstract BaseAdapter getListAdapter();

	protected abstract int getLoaderId();

	protected int getMaxCount() {
		return -1;
	}

	@Override
	public void loadMoreData() {
		L.log(TAG, "loadMoreData");
		Bundle bundle = new Bundle();
		bundle.putInt(LOAD_ID_KEY, LOAD_ID_MORE);
		this.startLoader(this.getLoaderId(), bundle);
		// Shows the footer spinner while the next page loads.
		this.setLoadStatus(false, true);
	}

	public void addHeadViewHook(ListView listView) {
	}

	public void addFooterHook() {
	}

	public void destroyLoader(int loaderId) {
		LoaderManager manager = this.getLoaderManager();
		manager.destroyLoader(loaderId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.destroyLoader(this.getLoaderId());
		this.destroyLoader(this.getLoaderId());
	}

	@Override
	public abstract void onLoadFinished(Loader<T> loader, T t);

	@Override
	public abstract void onLoaderReset(Loader<T> loader);

	public void onRefresh(int state) {
		// 只有刷新时才显示loading
		if (mListAdapter == null || mListAdapter.getCount() == 0) {
			showLoading(true);
		}
		refresheList();
	}

	protected boolean isDownRefreshable() {
		return false;
	}

	protected void refresheList() {
		Bundle bundle = new Bundle();
		bundle.putInt(LOAD_ID_KEY, LOAD_ID_REFRESH);
		this.startLoader(this.getLoaderId(), bundle);
	}

	protected void endRefreshOrLoadMore(boolean hasMore) {
		this.showLoading(false);
		if (mOnScrollHelper != null) {
			// hasMore decides whether further scrolling can trigger loadMoreData and which footer
			// text is shown.
			mOnScrollHelper.setCanLoadMore(hasMore);
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		this.updateFooter(hasMore);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.initViews(view);
	}

	/**
	 * Three cases: finished with no more shows the finish text; finished with more hides the text;
	 * not finished shows the loading text and spinner. mMoreView must already exist, so this works
	 * only after initViews.
	 */
	public void setLoadStatus(boolean isFinished, boolean hasMore) {
		TextView textView = (TextView) mMoreView.findViewById(R.id.more_text);
		View loadingView = mMoreView.findViewById(R.id.more_loading);
		if (isFinished) {
			if (!hasMore) {
				textView.setVisibility(View.VISIBLE);
				setFinishText(textView);
			} else {
				textView.setVisibility(View.GONE);
			}
			loadingView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			textView.setText(R.string.base_loading_more);
		}
	}

	protected void updateFooter(boolean hasMore) {
		this.setLoadStatus(true, hasMore);
		if (mMoreView != null && mListAdapter != null) {
			// The footer shows only when the adapter has rows, and the empty view is the inverse;
			// a count of 0 hides the footer and shows the empty view.
			mMoreView.setVisibility(mListAdapter.getCount() > 0 ? View.VISIBLE
				: View.GONE);
		}
		if (mEmptyView != null && mListAdapter != null) {
			mEmptyView.setVisibility(mListAdapter.getCount() > 0 ? View.GONE
					: View.VISIBLE);
		}
	}

	/**
	 * Subclasses can override this to change the end-of-list text.
	 */
	public void setFinishText(TextView textView) {
		textView.setText(R.string.topic_no_more);
	}

	public boolean isListFirstItemVisible() {
		// Treats a list that does not exist yet as scrolled to the top.
		if (mListView == null) {
			return true;
		}

		if (mListView.getFirstVisiblePosition() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public ListView getListView() {
		return mListView;
	}

	protected void showLoading(boolean isShow) {
		int visibility = isShow ? View.VISIBLE : View.GONE;
		// mProgressBar is set in initViews, so this must not be called before it.
		mProgressBar.setVisibility(visibility);
	}
	
	public int[] getListPosition() {
		return listPosition;
	}
	
	public void setListInitPosition(int[] listPosition) {
		// Keeps the caller's array itself, so later updatePositionData calls write into it.
		this.listPosition = listPosition;
	}
	
	public abstract T requestDataFromNetSync(int id, Bundle args);

	@Override
	public Loader<T> onCreateLoader(final int id, final Bundle args) {

		Loader<T> loader = new BaseAsyncTaskLoader<T>(getActivity()) {
			// Left empty so the LoaderManager does not start a load by itself; loading runs only
			// through forceLoad in startLoader.
			@Override
			protected void onStartLoading() {

			}

			@Override
			public T loadInBackground() {
				// id and args are those passed when this loader was created, and restartLoader
				// creates a new one, so each run sees the latest Bundle.
				return requestDataFromNetSync(id, args);
			}

		};
		return loader;
	}

	public void startLoader(int loaderId, Bundle args) {
		// Does nothing while the fragment is not attached.
		if (!isAdded()) {
			return;
		}
		Loader<T> loader;
		if (getLoaderManager().getLoader(loaderId) == null) {
			loader = getLoaderManager().initLoader(loaderId, args, this);
		} else {
			// restartLoader is used for an existing id because initLoader would reuse the old
			// loader along with its old arguments.
			loader = getLoaderManager().restartLoader(loaderId, args, this);
		}
		if (loader != null) {
			// forceLoad is required because onStartLoading never triggers a load.
			loader.forceLoad();
		}
	}

	private BaseOnTouchListener.ScrollDirectionListener mScrollDirectionListener;
	protected BaseOnTouchListener.ScrollDirectionListener getScrollDirectionListener() {
		// Built once and cached, so OnScrollHelper and the touch listener share the same no-op
		// instance unless a subclass overrides this.
		if (mScrollDirectionListener == null) {
			mScrollDirectionListener = new BaseOnTouchListener.ScrollDirectionListener() {
				@Override
				public void onScrollDirection(boolean isDownScroll) {
				}
			};
		}
		return mScrollDirectionListener;
	}

	protected View getMoreView() {
		return mMoreView;
	}
}
