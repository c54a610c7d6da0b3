/*
 * Runs list refresh and load-more through two loaders, ids 0 and 1, started by doRealRefresh and
 * doRealLoadMore. Each loader calls requestDataFromNetSync in the background with mDataSetModel
 * and its id. onLoadFinished passes the result to onLoadDataFinish with a refresh flag. Both
 * loaders are destroyed in onDestroy.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.netease.huatian.utils.BaseAsyncTaskLoader;

import java.io.Serializable;

public abstract class BaseListFragment<T extends Serializable> extends
        NewBaseListFragment<T> implements
        LoaderManager.LoaderCallbacks<RawData<T>> {

	public static final int LOAD_ID_REFRESH = 0;
	public static final int LOAD_ID_MORE = 1;

    @Override
    public Loader<RawData<T>> onCreateLoader(final int id, Bundle args) {
        // The anonymous loader captures id so the subclass knows which action it serves;
        // loadInBackground runs off the main thread, so a blocking network call is allowed.
        return new BaseAsyncTaskLoader<RawData<T>>(getActivity()) {

            @Override
            public RawData<T> loadInBackground() {
                return requestDataFromNetSync(mDataSetModel,id);
            }

        };
    }

    @Override
    public void onLoadFinished(Loader<RawData<T>> loader, RawData<T> data) {
        // Any id other than LOAD_ID_REFRESH counts as load-more.
        boolean isRefresh = loader.getId() == BaseListFragment.LOAD_ID_REFRESH;
        onLoadDataFinish(isRefresh,data);
    }

    @Override
    public void onLoaderReset(Loader<RawData<T>> loader) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLoader(LOAD_ID_MORE);
        destroyLoader(LOAD_ID_REFRESH);
    }

    @Override
    public void doRealLoadMore() {
        startLoader(LOAD_ID_MORE, null);
    }

    @Override
    public void doRealRefresh() {
        startLoader(LOAD_ID_REFRESH, null);
    }

    //==========使用loader的过程===============

    public abstract RawData<T> requestDataFromNetSync(DataSetModel<T> model,final int action);

    public void destroyLoader(int id) {
        getLoaderManager().destroyLoader(id);
    }

    protected void forceLoad(Loader<RawData<T>> loader){
        if(null != loader){
            loader.forceLoad();
        }
    }

    public void startLoader(int id, Bundle args) {
        // Skips the start while the fragment is not added, since there is no usable LoaderManager
        // host then.
        if (!this.isAdded()) {
            return;
        }

        Loader<RawData<T>> loader = getLoaderManager().<RawData<T>>getLoader(id);
        if (loader == null) {
            loader = getLoaderManager().initLoader(id, args, this);
        } else {
            loader = getLoaderManager().restartLoader(id, args, this);
        }
        forceLoad(loader);
    }
}
