/*
 * Passes the outcome of the fallback download, started on a streaming error, to the UI thread: a
 * finished download replays the clip from the local file and a failed one reports a load failure.
 */
package com.netease.huatian.module.voice.introduction;

import android.media.MediaPlayer;

import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.utils.DownloadProgressListener;

class DownloadListener implements DownloadProgressListener {

    final ErrorListener errorListener;

    final MediaPlayer player;

    /**
     * Holds the local file path that the download writes to, not the remote address;
     * RetryPlayRunnable plays from this path.
     */
    final String url;

    DownloadListener(ErrorListener errorListener, MediaPlayer player, String url) {
        this.errorListener = errorListener;
        this.player = player;
        this.url = url;
    }

    @Override
    public void onDownloadProgress(long arg) {
    }

    @Override
    public void onDownloadFinish() {
        ThreadHelp.runOnUiThread(new RetryPlayRunnable(this));
    }

    @Override
    public void onDownloadFailed(String info) {
        ThreadHelp.runOnUiThread(new LoadFailRunnable(this));
    }

}
