package com.netease.huatian.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.thread.NetAsyncTask;
import com.netease.huatian.net.thread.NetLoaderCallbacks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link NetApi} requests off the main thread; every callback of the api comes back on the
 * main thread.
 */
public class Net {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the api in an AsyncTask.
     */
    public static <T extends JSONBase> void executeAsync(NetApi<T> api) {
        new NetAsyncTask<T>(api).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the api on a worker thread of its own pool, for requests that go on without a screen.
     */
    public static <T extends JSONBase> void executeInBackground(final NetApi<T> api) {
        api.onComplete();
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                final T result = api.execute();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        api.dispatchResult(result);
                    }
                });
            }
        });
    }

    public static <T extends JSONBase> void execute(NetApi<T> api) {
        executeAsync(api);
    }

    public static <T extends JSONBase> void enqueue(NetApi<T> api) {
        executeAsync(api);
    }

    public static <T extends JSONBase> void request(NetApi<T> api) {
        executeInBackground(api);
    }

    /**
     * Runs the api in a loader of the activity, so that a result that comes while the activity
     * is recreated still reaches it.
     */
    public static <T extends JSONBase> void loadForActivity(Activity activity, int loaderId, NetApi<T> api) {
        activity.getLoaderManager().restartLoader(loaderId, null, new NetLoaderCallbacks<T>(activity, api));
    }
}
