/*
 * Fragment base that acts as the LoaderHost for a LoaderFragmentHelper. onStart builds the helper
 * from the fragment's LoaderManager and then runs any deferred tasks. Loader IDs are routed to
 * primary or secondary create, loaded and reset hooks that subclasses override. Those loads need
 * network. The key methods return false, so the fragment never consumes key events.
 */
package com.netease.util.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;

import com.netease.huatian.common.utils.net.NetworkUtils;

public class LoaderFragment<D> extends Fragment implements FragmentActivity.KeyInterceptor, LoaderFragmentHelper.LoaderHost<D> {

	/**
	 * Created once in onStart, so it is null before the first start.
	 */
	LoaderFragmentHelper<D> helper;

	protected int pageIndex = 0;
	protected int pageSize = 20;

	private boolean started;
	private Runnable pendingTask1;
	private Runnable pendingTask2;
	private Runnable pendingTask3;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void onStart() {
		super.onStart();
		started = true;
		if (helper == null) {
			helper = new LoaderFragmentHelper<D>(getLoaderManager(), this);
		}

		// Deferred tasks run in the fixed order 1, 2, 3, and each is cleared after running so it
		// fires only once.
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
		// Primary and secondary loads depend on network: offline yields STATE_NO_NETWORK, which
		// makes the helper skip the load. Any other ID is always ready.
		int state;
		switch (loaderId) {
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
		// Unknown IDs yield null, and both factories return null unless overridden.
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

	public Loader<Cursor> createCursorLoader(Bundle args) {
		return null;
	}

	/**
	 * Cursor callbacks forward to createCursorLoader and the cursor hooks, separate from the
	 * helper's typed loaders.
	 */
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
		// Other IDs are ignored, the same as in onLoaderReset below.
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
	}

	public void onPrimaryLoaded(Loader<D> loader, D data) {
	}

	public void onSecondaryLoaded(Loader<D> loader, D data) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets the activity's default key handling run.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
