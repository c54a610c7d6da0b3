/*
 * Fragment base whose LoaderManager callbacks yield plain Object results. startLoader creates or
 * restarts the loader for an id and forces a load. The default callbacks create no loader and
 * ignore results.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public abstract class BaseObjectLoaderFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Object> {

    public Loader<?> getLoader(int id) {
        return getLoaderManager().getLoader(id);
    }

    public void destroyLoader(int id) {
        getLoaderManager().destroyLoader(id);
    }

    /**
     * Returns without an activity; an existing id is restarted with the new args, and loading is
     * then forced.
     */
    public void startLoader(int id, Bundle args) {
        if (getActivity() == null) {
            return;
        }
        Loader<Object> loader = getLoaderManager().<Object>getLoader(id);
        if (loader == null) {
            loader = getLoaderManager().initLoader(id, args, this);
        } else {
            loader = getLoaderManager().restartLoader(id, args, this);
        }

        if (loader != null) {
            loader.forceLoad();
        }
    }
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
