/*
 * Drives one IMediaPlayer through the songs of the current Album; the player is created lazily as
 * an IjkMediaPlayer or by the IPlayerHandler. start either resumes a paused player or resets it,
 * sets the current song's url and prepares asynchronously; onPrepared then starts playback,
 * records the duration and notifies listeners. next, previous and onCompletion move the album
 * cursor and call start. The paused flag is what separates resuming a track from loading a fresh
 * one.
 */
package com.netease.music;

import android.content.Context;

import com.netease.music.bean.Album;
import com.netease.music.bean.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MusicPlayer implements IPlayer, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener {
    /**
     * setAlbum swaps null for an empty Album, but release sets this to null, after which
     * album-based methods throw NullPointerException.
     */
    private Album currentAlbum = new Album();

    private IMediaPlayer mediaPlayer;
    private boolean paused;
    private IPlayerHandler playerHandler;
    /**
     * Notified in registration order; because listeners are iterated directly, adding or removing
     * one inside a callback throws ConcurrentModificationException.
     */
    private List<IPlayListener> listeners = new ArrayList<>(2);

    private MusicPlayer() {
    }

    private void ensurePlayer() {
        if (mediaPlayer == null) {
            // A handler-supplied player takes precedence over the default IjkMediaPlayer.
            setPlayer(playerHandler == null ? new IjkMediaPlayer() : playerHandler.createMediaPlayer());
        }
    }

    /**
     * The context is unused; each call returns a new instance with no media player yet.
     */
    protected static MusicPlayer create(Context context) {
        return new MusicPlayer();
    }

    private void notifySongCompleted(Song completed) {
        for (IPlayListener listener : listeners) {
            listener.onSongCompleted(completed);
        }
    }

    private void notifySongPrevious(Song previous) {
        for (IPlayListener listener : listeners) listener.onSongPrevious(previous);
    }

    private void notifySongNext(Song next) {
        for (IPlayListener listener : listeners) listener.onSongNext(next);
    }

    private void notifyPlayStateChanged(boolean playing) {
        for (IPlayListener listener : listeners) listener.onPlayStateChanged(playing);
    }

    private void applyOptions(IjkMediaPlayer ijkMediaPlayer) {
        ijkMediaPlayer.setOption(4, "enable-accurate-seek", 1L);
        ijkMediaPlayer.setOption(4, "max-buffer-size", 102400L);
        ijkMediaPlayer.setOption(1, "reconnect", 1L);
        // With start-on-prepared off, starting is left to onPrepared.
        ijkMediaPlayer.setOption(4, "start-on-prepared", 0L);
    }

    private void setPlayer(IMediaPlayer player) {
        this.mediaPlayer = player;
        if (player instanceof IjkMediaPlayer) {
            applyOptions((IjkMediaPlayer) player);
        }
        // Every player set here reports completion, prepared and info events to this object.
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
    }

    @Override
    public void addListener(IPlayListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public int getPosition() {
        // Returns 0 before any player exists; otherwise the long position is narrowed to int.
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean play(Album album, int position /*ignored*/) {
        if (album != null) {
            paused = false;
            setAlbum(album);
            return start();
        }
        return false;
    }

    @Override
    public Song getCurrentSong() {
        return currentAlbum.getCurrentSong();
    }

    @Override
    public void removeListener(IPlayListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean start() {
        ensurePlayer();
        // Resume path: continues the existing track without reloading and notifies playing=true at
        // once.
        if (paused) {
            paused = false;
            mediaPlayer.start();
            notifyPlayStateChanged(true);
            return true;
        }
        if (currentAlbum.hasCurrentSong()) {
            Song playing = currentAlbum.getCurrentSong();
            try {
                // The reset returns the player to its idle state before the new data source is
                // set.
                mediaPlayer.reset();
                setDataSource(mediaPlayer, playing.url);
                // Returns true before playback begins; listeners hear playing=true later, from
                // onPrepared.
                mediaPlayer.prepareAsync();
                return true;
            } catch (IOException e) {
                notifyPlayStateChanged(false);
            }
        }
        return false;
    }

    protected void setDataSource(IMediaPlayer player, String dataSource) throws IOException {
        // When the handler claims the source, this method sets nothing on the player.
        if (playerHandler != null && playerHandler.shouldHandleDataSource(player, dataSource)) {
            return;
        }
        player.setDataSource(dataSource);
    }

    public boolean next() {
        boolean next = false;
        // Clearing paused makes start load the new song rather than resume the old one.
        paused = false;
        if (currentAlbum.hasNext(false)) {
            Song play = currentAlbum.moveToNext();
            start();
            notifySongNext(play);
            next = true;
        }
        return next;
    }

    public boolean previous() {
        boolean next = false;
        paused = false;
        if (currentAlbum.hasPrevious()) {
            Song play = currentAlbum.moveToPrevious();
            start();
            notifySongPrevious(play);
            next = true;
        }
        return next;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Song next = null;
        // In SINGLE mode the same song restarts without moving the cursor; in the other modes the
        // cursor advances first.
        if (currentAlbum.hasNext(true)) {
            if (currentAlbum.getPlayMode() == PlayMode.SINGLE) {
                next = currentAlbum.getCurrentSong();
                start();
            } else if (currentAlbum.hasNext(true)) {
                next = currentAlbum.moveToNext();
                start();
            }
        }
        // If no song follows and the player still reports playing, it is paused; listeners then
        // get onSongCompleted with null.
        if (next == null && isPlaying()) {
            pause();
        }
        notifySongCompleted(next);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        ensurePlayer();
        mediaPlayer.start();
        if (mediaPlayer.getDuration() > 0) {
            // The song's duration is overwritten only when the player reports a positive value;
            // seekTo compares positions against it.
            currentAlbum.getCurrentSong().duration = (int) mediaPlayer.getDuration();
        }
        notifyPlayStateChanged(true);
    }

    public void release() {
        // After release, play or setAlbum must install a new album before other album-based calls
        // work.
        currentAlbum = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            notifyPlayStateChanged(false);
            return true;
        }
        return false;
    }

    public void setAlbum(Album album) {
        currentAlbum = album == null ? new Album() : album;
    }

    @Override
    public boolean seekTo(int position) {
        if (!currentAlbum.songs.isEmpty() && mediaPlayer != null) {
            Song current = currentAlbum.getCurrentSong();
            if (current != null) {
                // A position at or past the stored duration counts as finishing the song: with
                // duration 180000 and position 180000, onCompletion runs instead of a seek.
                if (current.duration <= position) {
                    // send completed action
                    onCompletion(mediaPlayer);
                } else {
                    mediaPlayer.seekTo(position);
                    // If not playing, start either resumes from pause or, when not paused, reloads
                    // the current song through prepareAsync.
                    if (!isPlaying()) {
                        start();
                    }
                }

                return true;
            }
        }
        return false;
    }

    public void setPlayerHandler(IPlayerHandler handler) {
        this.playerHandler = handler;
        // handler must be non-null; the player it creates gets options and listeners through
        // setPlayer.
        setPlayer(handler.createMediaPlayer());
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unconsumed.
        return false;
    }
}
