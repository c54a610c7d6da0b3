/*
 * Extends the base loader with a one-shot cache: a result loaded while the loader is not started
 * is kept, and the next onStartLoading delivers it once and then drops it.
 */
package com.netease.huatian.utils;

import android.content.Context;

import java.util.HashMap;

public abstract class HashMapLoader extends
        BaseAsyncTaskLoader<HashMap<String, Object>> {
    protected HashMap<String, Object> cachedResult;
    public HashMapLoader(Context context) {
        super(context);
    }
    
    @Override
    public HashMap<String, Object> loadInBackground() {
        HashMap<String, Object> result = super.loadInBackground();
        if (!isStarted()) {
            cachedResult = result;
        }
        return result;
    }
    @Override
    protected void onStartLoading() {
        if (cachedResult != null) {
            deliverResult(cachedResult);
            cachedResult = null;
        }
    }
}
