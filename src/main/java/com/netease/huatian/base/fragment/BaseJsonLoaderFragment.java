/*
 * Fragment base whose single LoaderManager callback set yields JSONBase results. startLoader
 * creates or restarts the loader for an id and forces it to load. The default callbacks create no
 * loader and ignore results, so subclasses override onCreateLoader and onLoadFinished.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.netease.huatian.jsonbean.JSONBase;

public abstract class BaseJsonLoaderFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<JSONBase> {

    public Loader<?> getLoader(int id) {
        return getLoaderManager().getLoader(id);
    }

    public void destroyLoader(int id) {
        getLoaderManager().destroyLoader(id);
    }

    /**
     * Does nothing when detached. An existing id is restarted with the new args, which replaces
     * the old loader instance.
     */
    public void startLoader(int id, Bundle args) {
        if (getActivity() == null) {
            return;
        }
        Loader<JSONBase> loader = getLoaderManager().<JSONBase>getLoader(id);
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
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {

    }

    @Override
    public void onLoaderReset(Loader<JSONBase> loader) {

    }
}
