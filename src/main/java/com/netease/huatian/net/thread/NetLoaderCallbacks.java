/*
 * Adapts a NetApi to the LoaderManager. onCreateLoader builds a NetLoader around the stored api,
 * the loader runs execute off the main thread, and onLoadFinished hands the result to
 * dispatchResult.
 */
package com.netease.huatian.net.thread;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.net.core.NetApi;

public class NetLoaderCallbacks<T extends JSONBase> implements LoaderManager.LoaderCallbacks<T> {

    private Context context;
    private NetApi<T> api;

    public NetLoaderCallbacks(Context ctx, NetApi<T> api) {
        context = ctx;
        this.api = api;
    }

    @Override
    public final void onLoadFinished(Loader<T> loader, T data) {
        api.dispatchResult(data);
    }

    /**
     * Reset is ignored, so dispatchResult is not called again here.
     */
    @Override
    public final void onLoaderReset(Loader<T> loader) {

    }

    @Override
    public final Loader<T> onCreateLoader(int id, Bundle args) {
        return new NetLoader<T>(context, api);
    }

    /**
     * Static, so it holds no reference to the outer callbacks; it shares the same api instance, so
     * onComplete, execute and dispatchResult all act on one object.
     */
    private static final class NetLoader<T extends JSONBase> extends AsyncTaskLoader<T> {

        private NetApi<T> api;

        NetLoader(Context context, NetApi<T> api) {
            super(context);
            this.api = api;
        }

        @Override
        public T loadInBackground() {
            return api.execute();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Each start of the loader runs onComplete, then the background load.
            api.onComplete();
            // forceLoad runs loadInBackground unconditionally, and no result is kept, so every
            // start repeats the call.
            forceLoad();
        }
    }
}
