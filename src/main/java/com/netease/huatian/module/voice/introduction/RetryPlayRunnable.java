/*
 * Runs after the fallback download finishes: it discards the player that failed and replays the
 * downloaded file with the views the manager still holds.
 */
package com.netease.huatian.module.voice.introduction;

import com.netease.huatian.common.log.L;

class RetryPlayRunnable implements Runnable {
    final DownloadListener listener;

    RetryPlayRunnable(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    @Override
    public void run() {
        // The failed player may reject stop in its error state; the exception is logged and the
        // retry goes on.
        try {
            listener.player.stop();
            listener.player.release();
        } catch (IllegalStateException e) {
            L.warn("VoiceIntroductionPlayManager", "stop release error ? in download finish");
            L.error(e);
        }
        VoiceIntroductionPlayManager manager = listener.errorListener.manager;
        manager.playUrl(listener.url, manager.voiceItemView, manager.animationDrawable, manager.dynamicItemView);
    }
}
