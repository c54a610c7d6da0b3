/*
 * Plays voice-message audio with a shared MediaPlayer. playOrDownload stops current playback,
 * plays an existing local file, or downloads the file with FileDownloader and then plays it. play
 * requests audio focus, marks the info as state 2 through MessageHelper, and starts the player
 * once asynchronous preparation completes.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.conversation.AudioManager;
import com.netease.huatian.module.conversation.MessageHelper;

import java.io.File;

public class AudioOperation {

    public static void play(final Context context,final AudioManager.AudioInfo info,final MediaPlayer mediaPlayer){

        // set audio focus
        MediaManager.requestOrAbandonFocus(context, true);

        mediaPlayer.reset();
        try {
            // State 2 is stored before setDataSource, so it is already persisted if player setup
            // then fails.
            info.state = 2;
            MessageHelper.updateAudioVoiceState(context,info);
            mediaPlayer.setDataSource(info.path);
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            // start runs from the prepared callback only after prepareAsync finishes.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.logException(e);
            // A failed setup deletes the file, so the next playOrDownload downloads it again.
            FileUtil.deleteFile(info.path);
            CustomToast.postShortToast(context, R.string.audio_play_failed);

        }
    }


    public static void playOrDownload(final Context context, AudioManager.AudioInfo info, final MediaPlayer mediaPlayer, final DownloadProgressListener listener) {
        final String filePath = info.path;
        final String url = info.url;
        // if playing,stop the old play
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        } else {
            File file = new File(filePath);
            // play audio
            if (file.exists()) {
                listener.onDownloadFinish();
                play(context, info, mediaPlayer);

            } else {
                // download audio
                FileDownloader fd = new FileDownloader(context, filePath);
                fd.download(url, new DownloadProgressListener() {
                    @Override
                    public void onDownloadProgress(long l) {

                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        // On failure only a toast is shown; the caller's listener gets no
                        // callback.
                        CustomToast.postShortToast(context, R.string.net_err);
                    }

                    @Override
                    public void onDownloadFinish() {
                        listener.onDownloadFinish();
                        // info.path is set back to the download target before play uses it.
                        MediaManager.checkAudioPath(filePath);
                        info.path = filePath;
                        play(context, info, mediaPlayer);
                    }
                });
            }
        }
    }
}
