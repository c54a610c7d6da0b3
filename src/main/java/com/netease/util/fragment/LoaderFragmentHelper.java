/*
 * Wraps a LoaderManager so that one load runs at a time for a LoaderHost. loadData tears down both
 * loader IDs, starts the secondary loader and records it as pending. Callbacks reach the host only
 * for the pending ID, which is then cleared.
 */
package com.netease.util.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.netease.huatian.common.log.L;

public class LoaderFragmentHelper<D> implements LoaderManager.LoaderCallbacks<D> {

    private LoaderManager loaderManager;

	private LoaderHost<D> host;

    /**
     * Zero means nothing is pending; it matches neither loader ID.
     */
    int pendingLoaderId = 0;

    LoaderFragmentHelper(LoaderManager loaderManager, LoaderHost<D> host) {
        this.loaderManager = loaderManager;
        this.host = host;
    }

	@Override
	public Loader<D> onCreateLoader(int id, Bundle args) {
		return host.onCreateLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<D> loader, D result) {
        L.info(this, "dev curr fi");
        // Results from any loader other than the pending one are dropped.
        if (loader.getId() == pendingLoaderId) {
            pendingLoaderId = 0;
            host.onLoadFinished(loader, result);
        }
	}

	@Override
	public void onLoaderReset(Loader<D> loader) {
        if (loader.getId() == pendingLoaderId) {
            pendingLoaderId = 0;
            host.onLoaderReset(loader);
        }
	}

    void loadData(boolean restart) {
        // Skips when a secondary load is already pending or the host reports it not ready, for
        // example STATE_NO_NETWORK when offline.
        if (pendingLoaderId != LoaderFragmentHelper.LOADER_ID_SECONDARY
                && host.getLoaderState(LoaderFragmentHelper.LOADER_ID_SECONDARY) == LoaderFragmentHelper.STATE_READY) {
            destroyLoaders();
            Loader loader;
            if (restart) {
                loader = loaderManager.restartLoader(LoaderFragmentHelper.LOADER_ID_SECONDARY, null, this);
            } else {
                loader = loaderManager.initLoader(LoaderFragmentHelper.LOADER_ID_SECONDARY, null, this);
            }

            if (loader != null) {
                // An AsyncTaskLoader gets forceLoad so its background work runs now; any other
                // loader is simply started.
                if (loader instanceof AsyncTaskLoader) {
                    loader.forceLoad();
                } else {
                    loader.startLoading();
                }

                // Set only when a loader came back, so a null loader leaves nothing pending.
                pendingLoaderId = LoaderFragmentHelper.LOADER_ID_SECONDARY;
            }
        }
    }

	private void destroyLoaders() {
        // Lets the host reset state tied to the in-flight load before both loaders are destroyed.
        if (pendingLoaderId != 0) {
            host.resetLoader(pendingLoaderId);
        }
		loaderManager.destroyLoader(LoaderFragmentHelper.LOADER_ID_PRIMARY);
		loaderManager.destroyLoader(LoaderFragmentHelper.LOADER_ID_SECONDARY);
	}

	static final int LOADER_ID_PRIMARY = 1002;

	static final int LOADER_ID_SECONDARY = 1003;

	static final int STATE_READY = 0;
	static final int STATE_NO_NETWORK = 2;

	interface LoaderHost<D> extends LoaderManager.LoaderCallbacks<D> {
		public void resetLoader(int loaderId);

		public int getLoaderState(int loaderId);
	}
}
