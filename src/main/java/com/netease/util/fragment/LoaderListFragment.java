/*
 * List fragment base that acts as a LoaderHost and adds scroll-driven paging. onStart builds the
 * helper, then runs deferred tasks. onViewCreated makes this fragment the list's scroll listener,
 * and onScroll calls loadMore when the last row comes into view. loadMore defers itself until
 * started, then restarts the secondary loader through the helper. The default load hooks reveal
 * the list.
 */
package com.netease.util.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.netease.huatian.common.utils.net.NetworkUtils;

public class LoaderListFragment<D> extends ListFragment implements AbsListView.OnScrollListener, FragmentActivity.KeyInterceptor,
		LoaderFragmentHelper.LoaderHost<D> {

	LoaderFragmentHelper<D> helper;

	protected int pageIndex = 0;
	protected int pageSize = 20;
    /**
     * While true, loadMore returns at once and onScroll does not trigger it.
     */
    private boolean noMoreData = false;

	private boolean started;
	private Runnable pendingTask1;
	private Runnable pendingTask2;
	private Runnable pendingTask3;

    private boolean autoLoadEnabled = true;
    /**
     * Last seen firstVisible plus visible count. It is -1 until the first scroll callback, so the
     * first time the bottom is reached a load can fire.
     */
    private int lastVisibleTotal = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached only if paging is allowed when the view is created; flags
        // changed later do not add it.
        if (getListView() != null && !noMoreData && autoLoadEnabled) {
            getListView().setOnScrollListener(this);
        }
    }

    @Override
	public void onStart() {
		super.onStart();
		// Set before deferred tasks run, so a deferred loadMore goes ahead instead of deferring
		// itself again.
		started = true;
		if (helper == null) {
			helper = new LoaderFragmentHelper<D>(getLoaderManager(), this);
		}

		if (pendingTask1 != null) {
			pendingTask1.run();
			pendingTask1 = null;
		}
		if (pendingTask2 != null) {
			pendingTask2.run();
			pendingTask2 = null;
		}
		if (pendingTask3 != null) {
			pendingTask3.run();
			pendingTask3 = null;
		}
	}

	@Override
	public void resetLoader(int loaderId) {
	}

	@Override
	public int getLoaderState(int loaderId) {
		int state;
		switch (loaderId) {
		// Network gates primary and secondary loads; offline reports STATE_NO_NETWORK and the
		// helper skips the load.
		case LoaderFragmentHelper.LOADER_ID_PRIMARY:
		case LoaderFragmentHelper.LOADER_ID_SECONDARY:
			state = NetworkUtils.isNetworkAvailable(getActivity()) ? LoaderFragmentHelper.STATE_READY
                    : LoaderFragmentHelper.STATE_NO_NETWORK;
			break;
		default:
			state = LoaderFragmentHelper.STATE_READY;
		}

		return state;
	}

	@Override
	public Loader<D> onCreateLoader(int id, Bundle args) {
		Loader<D> loader;
		switch (id) {
		case LoaderFragmentHelper.LOADER_ID_PRIMARY:
			loader = createPrimaryLoader(args);
			break;
		case LoaderFragmentHelper.LOADER_ID_SECONDARY:
			loader = createSecondaryLoader(args);
			break;
		default:
			loader = null;
		}
		return loader;
	}

	/**
	 * 创建字段loader
	 */
	public Loader<Cursor> createCursorLoader(Bundle args) {
		return null;
	}

	private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return createCursorLoader(args);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onCursorLoaded(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			onCursorReset(loader);
		}
	};

	public Loader<D> createPrimaryLoader(Bundle args) {
		return null;
	}

	public Loader<D> createSecondaryLoader(Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<D> loader, D data) {
		switch (loader.getId()) {
		case LoaderFragmentHelper.LOADER_ID_PRIMARY:
			onPrimaryLoaded(loader, data);
			break;
		case LoaderFragmentHelper.LOADER_ID_SECONDARY:
			onSecondaryLoaded(loader, data);
			break;
		}
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Animates the list in when resumed; otherwise shows it at once without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
	}

	public void onPrimaryLoaded(Loader<D> loader, D data) {
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
	}

	public void onSecondaryLoaded(Loader<D> loader, D data) {
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
	}

	@Override
	public void onLoaderReset(Loader<D> loader) {
		switch (loader.getId()) {
		case LoaderFragmentHelper.LOADER_ID_PRIMARY:
			onPrimaryReset(loader);
			break;
		case LoaderFragmentHelper.LOADER_ID_SECONDARY:
			onSecondaryReset(loader);
			break;
		}
	}
	
	public void onCursorReset(Loader<Cursor> loader) {
	}

	public void onPrimaryReset(Loader<D> loader) {
	}

	public void onSecondaryReset(Loader<D> loader) {
	}

	/**
	 * 开始加载更多
	 */
	public void loadMore() {
		// Before onStart the helper does not exist, so the call is stored and replayed from
		// onStart. Repeated early calls keep only the latest.
		if (!started) {
			pendingTask3 = new Runnable() {
				@Override
				public void run() {
					loadMore();
				}
			};
			return;
        }

        if (noMoreData) {
            return;
        }

        ListAdapter adapter = getListView().getAdapter();
        // Nothing loads for a missing or empty adapter, so paging only continues a list that
        // already has rows.
        if (adapter != null && !adapter.isEmpty()) {
            setListShownNoAnimation(true);
            // started is true here, so the helper restarts the secondary loader.
            helper.loadData(started);
        }
	}

    /**
     * Subclasses can override this to veto automatic paging; onScroll checks it last.
     */
    protected boolean isAutoLoadEnabled() {
        return true;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // TODO: loadMore 前需要注意滚动的方向, 向下滚动才能loadMore

        // setOnScrollListener calls this at once from onViewCreated, before onStart builds the helper.
        if (helper != null && helper.pendingLoaderId != LoaderFragmentHelper.LOADER_ID_SECONDARY
                && !noMoreData
                && autoLoadEnabled
                && firstVisibleItem + visibleItemCount == totalItemCount
                && lastVisibleTotal != totalItemCount
                && isAutoLoadEnabled()) {
            // Fires when the last row is visible and the total differs from the last recorded end.
            // For example, 20 rows with rows 14 to 19 shown gives 14+6 = 20 = total. A pending
            // secondary load also blocks it.
            loadMore();
        }
        // Recording the visible end stops repeated callbacks at the bottom, where it stays 20,
        // from reloading until the total grows, say to 40.
        lastVisibleTotal = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
