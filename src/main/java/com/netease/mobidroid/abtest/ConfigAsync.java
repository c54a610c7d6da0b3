/*
 * Fetches the SDK configuration off the main thread: the path is appended to the config base URL,
 * the client sends a request with no headers or body, and a 200 reply is saved to the disk cache.
 * When the saved config turns experiments on while the cache reports empty, the session fetches
 * experiments. The status/body pair then goes to onPostExecute for a debug log.
 */
package com.netease.mobidroid.abtest;

import android.os.AsyncTask;
import android.util.Pair;

import com.netease.mobidroid.Constants;
import com.netease.mobidroid.DAClient;
import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.DiskBasedCache;
import com.netease.mobidroid.utils.LogUtil;

public class ConfigAsync extends AsyncTask<Object, Void, Pair<Integer, String>> {
    private DiskBasedCache cache;
    private DAClient client;
    private String path;

    public ConfigAsync(DiskBasedCache cache, DAClient client, String path) {
        super();
        this.cache = cache;
        this.client = client;
        this.path = path;
    }

    @Override
    protected Pair<Integer, String> doInBackground(Object ... params) {
        String httpUrl = Constants.CONFIG_URL + this.path;
        Pair<Integer, String> ret = client.request(httpUrl, null, null);
        // A null result means the request failed outright, and any status other than 200 leaves
        // the cached config untouched.
        if (ret != null && ret.first == 200) {
            cache.saveConfig(ret.second);
            // the session asked for experiments as it began, before this config could turn A/B testing on
            if (DAConfig.getInstance().isExperimentEnabled() && cache.isEmpty()) {
                DATracker.getTrackerIfEnabled().getSessionHandler().fetchExperiment();
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> config) {
        if (config != null) {
            LogUtil.debug("DA.ConfigAsync", "Config->" + config.second);
        }
    }
}
