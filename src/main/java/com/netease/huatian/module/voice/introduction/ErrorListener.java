/*
 * Decides how the voice introduction manager reacts to a MediaPlayer error. The only choices are
 * to fail playback outright or to run one fallback that downloads the clip to a temp file and then
 * replays it.
 */
package com.netease.huatian.module.voice.introduction;

import android.media.MediaPlayer;

import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.utils.FileDownloader;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final VoiceIntroductionPlayManager manager;

    ErrorListener(VoiceIntroductionPlayManager voiceIntroductionPlayManager) {
        this.manager = voiceIntroductionPlayManager;
    }

    @Override
    public boolean onError(final MediaPlayer mp, int what, int extra) {
        L.warn("VoiceIntroductionPlayManager", "media player on error : what " + what + " extra " + extra);
        // A null player means playback was already stopped, so the late error is swallowed.
        if (manager.mediaPlayer == null) {
            return true;
        }
        // The download is tried only for the pair what 1 with extra Integer.MIN_VALUE, and only
        // while no downloader exists. The retry leaves downloader set, so a second such error
        // fails.
        if (!(what == 1 && extra == Integer.MIN_VALUE && manager.downloader == null)) {
            manager.onLoadFail();
        } else {
            // Streaming failed: download the file once and retry playing it locally
            String filePath = Constant.tempDirPath + System.currentTimeMillis();
            manager.downloader = new FileDownloader(AppUtil.getApplication(), filePath);
            manager.downloader.download(manager.currentUrl, new DownloadListener(this, mp, filePath));
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

}
