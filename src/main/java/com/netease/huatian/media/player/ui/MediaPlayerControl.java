package com.netease.huatian.media.player.ui;

import com.netease.huatian.media.player.BasePlayer;

/**
 * What MediaPlayerController and the views around the player ask of the current player.
 */
public interface MediaPlayerControl {

    BasePlayer getPlayer();

    boolean isPrepared();

    boolean isCompleted();

    boolean isReleased();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    int getBufferPercentage();

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    boolean shouldShowPause();

    void pause();

    void seekTo(long timeMs);

    void start();
}
