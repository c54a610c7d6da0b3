/*
 * Reports a failed fallback download on the UI thread, unless playback was stopped meanwhile and
 * the manager's player is already null.
 */
package com.netease.huatian.module.voice.introduction;

class LoadFailRunnable implements Runnable {

    final DownloadListener listener;

    LoadFailRunnable(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    @Override
    public void run() {
        if (listener.errorListener.manager.mediaPlayer != null) {
            listener.errorListener.manager.onLoadFail();
        }
    }
}
