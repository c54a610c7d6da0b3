package com.netease.huatian.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * The app's loader: {@link #loadInBackground} runs on the loader's thread (subclasses fetch their
 * data there, usually through HttpUtils); the result is kept, so a screen that comes back gets it
 * again without a new load, until the loader is reset or told its content changed.
 */
public class BaseAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D result;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    /** Subclasses load their data here, or override {@link #loadInBackground} itself. */
    public D loadData() {
        return null;
    }

    @Override
    public D loadInBackground() {
        return loadData();
    }

    public Context getLoaderContext() {
        return getContext();
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
