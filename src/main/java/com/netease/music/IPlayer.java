/*
 * Contract for an album player: callers play an Album, control start, pause and seek, and register
 * IPlayListener instances for state and track changes.
 */
package com.netease.music;

import android.support.annotation.Nullable;

import com.netease.music.bean.Album;
import com.netease.music.bean.Song;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IPlayer {
    interface IPlayListener {
        void onPlayStateChanged(boolean playing);

        void onSongCompleted(@Nullable Song song);

        void onSongNext(@Nullable Song song);

        void onSongPrevious(@Nullable Song song);
    }

    interface IPlayerHandler {
        IMediaPlayer createMediaPlayer();

        /**
         * In MusicPlayer, returning true means the handler supplied the source itself, so the
         * player's own setDataSource is skipped.
         */
        boolean shouldHandleDataSource(IMediaPlayer mediaPlayer, String dataSource);
    }

    void addListener(IPlayListener listener);

    Song getCurrentSong();

    int getPosition();

    boolean isPlaying();

    boolean pause();

    boolean play(Album album, int currentTime);

    void removeListener(IPlayListener listener);

    boolean seekTo(int position);

    boolean start();
}
