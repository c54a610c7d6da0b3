package com.netease.huatian.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * The app's loader: {@link #loadInBackground} runs on the loader's thread (subclasses fetch their
 * data there, usually through HttpUtils); the result is kept, so a screen that comes back gets it
 * again without a new load, until the loader is reset or told its content changed. The screens
 * start each load with forceLoad.
 */
public class BaseAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D result;
    /** A stop cancelled a load, which the next start loads again. */
    private boolean stoppedLoad;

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

    /**
     * A start delivers the kept result; the load itself is the caller's forceLoad, as the app's
     * screens call it after initLoader and restartLoader (a load here as well sent each request twice).
     */
    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || stoppedLoad) {
            stoppedLoad = false;
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        stoppedLoad = cancelLoad() || stoppedLoad;
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
