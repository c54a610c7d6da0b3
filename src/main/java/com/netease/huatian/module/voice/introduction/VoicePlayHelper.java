/*
 * Plays short voice clips per instance, reusing one MediaPlayer across calls and animating the
 * icon of the clip being played. It never touches the singleton manager or the conflict messages;
 * it only closes web music before playing. Stopping keeps the player for reuse, and only release
 * frees it.
 */
package com.netease.huatian.module.voice.introduction;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.voice.introduction.view.VoiceItemView;
import com.netease.huatian.music.play.WebMusicManager;

import io.reactivex.annotations.Nullable;

import java.io.IOException;

public class VoicePlayHelper {

    private MediaPlayer mediaPlayer = null;
    private VoiceItemView voiceItem;

    public boolean isPlaying() {
        // False when no player exists yet or after release.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void play(String voiceUrl, @Nullable VoiceItemView voiceItem) {
        // Switching to a different item stops the old item's animation; playing the same item
        // again leaves it running.
        if(this.voiceItem!=null && this.voiceItem!=voiceItem){
            this.voiceItem.stopIconAnimation();
        }
        if(mediaPlayer==null){
            mediaPlayer = new MediaPlayer();
        }else{
            // An existing player is stopped and reset to idle, so it can accept a new data source.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        this.voiceItem = voiceItem;
        try {
            mediaPlayer.setDataSource(voiceUrl);
            // Web music is closed only after the data source is accepted.
            WebMusicManager.getInstance().close();
        } catch (IOException e) {
            L.error(e);
            // A bad source frees the player and returns quietly, with no toast.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        // Returning true prevents the completion listener from also running.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // playing audio error
                CustomToast.showShortToast(R.string.voice_introduction_load_fail);
                if (VoicePlayHelper.this.voiceItem != null) {
                    VoicePlayHelper.this.voiceItem.stopIconAnimation();
                }
                stopPlayer();
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (VoicePlayHelper.this.voiceItem != null) {
                    VoicePlayHelper.this.voiceItem.stopIconAnimation();
                }
                // After completion the player is stopped but kept, so the next play reuses it.
                stopPlayer();
            }
        });
        mediaPlayer.prepareAsync();
    }

    public void stopPlayer(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
        }
    }

    /**
     * Stops the player without freeing it or touching the icon animation.
     */
    public void stopAudio(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
        }
    }

    /**
     * Frees the player and stops the animation; a later play builds a new player.
     */
    public void release(){
        if(voiceItem!=null){
            voiceItem.stopIconAnimation();
            voiceItem = null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
