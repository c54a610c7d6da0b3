/*
 * Runs a NetApi call on an AsyncTask: onComplete is invoked on the main thread before the
 * background step, execute runs in the background, and its result goes to dispatchResult back on
 * the main thread.
 */
package com.netease.huatian.net.thread;

import android.os.AsyncTask;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.net.core.NetApi;

public class NetAsyncTask<T extends JSONBase> extends AsyncTask<Void, Void, T> {

    private NetApi<T> api;

    public NetAsyncTask(NetApi<T> api) {
        this.api = api;
    }

    @Override
    protected T doInBackground(Void... params) {
        return api.execute();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        api.dispatchResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        api.onComplete();
    }
}
