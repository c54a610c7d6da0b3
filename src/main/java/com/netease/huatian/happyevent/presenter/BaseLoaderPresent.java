/*
 * Serves as the base for presenters that run their tasks through a LoaderManager and act as its
 * callbacks. Subclasses create the loaders, handle the results, and are told when each task
 * starts.
 */
package com.netease.huatian.happyevent.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Desc: base class for {@link LoaderManager}
 */
public abstract class BaseLoaderPresent<T> implements LoaderManager.LoaderCallbacks<T> {
    public final LoaderManager loaderManager;
    public final Context context;

    public BaseLoaderPresent(Context context, LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
        this.context = context;
    }

    /**
     * 启动Loader
     */
    public void startLoader(Bundle args, int loaderId) {
        // Reuses a loader already registered under this id. initLoader runs only the first time,
        // so args take effect only then. forceLoad makes every call load again, even if an earlier
        // result was delivered.
        Loader<T> loader = loaderManager.getLoader(loaderId);
        if (loader == null) {
            loader = loaderManager.initLoader(loaderId, args, this);
        }
        if (loader != null) {
            loader.forceLoad();
        }
        // Runs after the load is requested, whether or not a loader was obtained.
        onTaskStarted(loaderId);
    }

    protected abstract void onTaskStarted(int loaderId);

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }
}
