/*
 * Wraps a LoaderCallbacks so that a delegate returning null from onCreateLoader never passes null
 * on to the LoaderManager: debug builds throw, and other builds put in a bare Loader tied to the
 * application context. The other two callbacks are forwarded unchanged.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ConfigHelper;

class SafeLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {
    LoaderManager.LoaderCallbacks<T> delegate;

    public SafeLoaderCallbacks(LoaderManager.LoaderCallbacks<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        Loader<T> loader = delegate.onCreateLoader(id, args);
        if (null == loader) {
            if (ConfigHelper.isDebug()) {
                throw new RuntimeException("Don't create null Loader");
            } else {
                // A plain Loader does no loading of its own, so this substitute delivers no data.
                loader = new Loader<T>(AppUtil.getApplication());
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        delegate.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
        delegate.onLoaderReset(loader);
    }


}
