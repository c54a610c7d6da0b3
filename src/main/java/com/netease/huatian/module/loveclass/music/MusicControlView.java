/*
 * Drives two floating players, a bottom bar and a small float view, and keeps them and the media
 * session in step with an IPlayer it listens to. Both windows are created lazily in getFloatWindow
 * and receive the current player there; the show methods hide the other window before or after
 * showing theirs. Player events arrive through the IPlayListener methods and fan out to whichever
 * views exist and to MediaSessionManager. play uses the player set by setPlayer, while reset and
 * destroy detach the listener and drop the player.
 */
package com.netease.huatian.module.loveclass.music;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.module.loveclass.music.filter.FragmentFilter;
import com.netease.huatian.module.loveclass.music.view.MusicBottomBar;
import com.netease.huatian.module.loveclass.music.view.MusicFloatView;
import com.netease.music.IPlayer;
import com.netease.music.bean.Album;
import com.netease.music.bean.Song;
import com.netease.music.ifloat.FloatManager;
import com.netease.music.ifloat.IFloatWindow;
import com.netease.music.ifloat.filter.IFloatFilter;

public class MusicControlView implements MusicContract.View, IPlayer.IPlayListener {

    private MediaSessionManager mediaSessionManager;
    private MusicBottomBar bottomBar;
    private MusicFloatView floatView;
    private Context context;
    private IFloatFilter floatFilter;
    private IFloatWindow bottomWindow;
    private IFloatWindow floatWindow;
    /**
     * Set to the requested side when showFloatWindow first shows a window and cleared by
     * showBottomBar and showFloatView; showFloatWindow reads it to decide whether to re-show a
     * window that is already visible.
     */
    private boolean playing;

    // always overridden by the owner of this view
    protected void onFloatStateChanged(boolean showed) {
        // throw null raises a NullPointerException. onSongCompleted calls this, so every instance
        // needs an override.
        throw null;
    }

    private IPlayer player;

    public MusicControlView(Context context, IFloatFilter floatFilter) {
        mediaSessionManager = new MediaSessionManager(AppUtil.getApplication(), this, "music");
        this.context = context;
        this.floatFilter = floatFilter;
    }

    /**
     * Creates the requested window on first use and hands it the current player on every call, so
     * a window made before setPlayer still gets the player on its next fetch.
     */
    private final IFloatWindow getFloatWindow(boolean bottom) {
        if (bottom) {
            if (bottomWindow == null) {
                bottomBar = new MusicBottomBar(context);
                // Cover loads in the bottom bar feed MediaSessionManager's listener, which retries
                // album art when they finish.
                bottomBar.setImageLoadingListener(mediaSessionManager.getImageListener());
                bottomWindow = bottomBar.createFloatWindow(floatFilter);
            }
            if (player != null) {
                bottomBar.setPlayer(player);
            }
            return bottomWindow;
        } else {
            if (floatWindow == null) {
                floatView = new MusicFloatView(context);
                floatWindow = floatView.createFloatWindow(floatFilter);
            }
            if (player != null) {
                floatView.setPlayer(player);
            }
            return floatWindow;
        }
    }

    private final void hideFloatWindow(boolean bottom) {
        IFloatWindow floatWindow = bottom ? bottomWindow : this.floatWindow;
        if (floatWindow != null && isWindowShowing(floatWindow)) {
            floatWindow.hide();
        }
    }

    private boolean isWindowShowing(IFloatWindow floatWindow) {
        return floatWindow != null && floatWindow.isShowing();
    }

    @Override
    public void hideAll() {
        // getFloatWindow creates windows that do not exist yet, so this may build both only to
        // hide them.
        getFloatWindow(true).hide();
        getFloatWindow(false).hide();
    }

    @Override
    public void onSongCompleted(@Nullable Song song) {
        // A null song is taken as playback having ended, so views and session switch to paused.
        if (song == null) {
            onPlayStateChanged(false);
        }
        onFloatStateChanged(isWindowShowing(floatWindow));
    }

    @Override
    public void showFloatWindow(boolean bottom) {
        IFloatWindow showWindow = bottom ? bottomWindow : this.floatWindow;
        // Example: showFloatWindow(true) with no windows yet finds nothing showing, hides the
        // float view if visible, sets playing to true, then creates and shows the bottom bar; a
        // second showFloatWindow(true) finds the bar showing with playing true and does nothing.
        if (isWindowShowing(showWindow)) {
            if (bottom && !playing) {
                showBottomBar();
            } else if (!bottom && playing) {
                showFloatView();
            }
        } else {
            hideFloatWindow(!bottom);
            playing = bottom;
            showWindow = getFloatWindow(bottom);
            showWindow.show();
        }
    }

    @Override
    public void showFloatView() {
        getFloatWindow(true).hide();
        getFloatWindow(false).show();
        playing = false;
    }

    @Override
    public void play(Album album, int currentIndex) {
        if (album == null) {
            return;
        }
        // A failed start only shows a toast; the song is still pushed to the views and the
        // session.
        if (!player.play(album, currentIndex)) {
            Toast.makeText(context, "播放失败，请重试！", Toast.LENGTH_SHORT).show();
        }
        updateSong(album.getCurrentSong());
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (bottomBar != null) {
            bottomBar.updatePlayState(playing);
        }
        if (floatView != null) {
            floatView.updatePlayState(playing);
        }
        // The session gets the player position, or 0 while no player is set.
        mediaSessionManager.updatePlaybackState(playing, player == null ? 0 : player.getPosition());
    }

    @Override
    public void onSongPrevious(@Nullable Song song) {
        updateSong(song);
    }

    @Override
    public void showBottomBar() {
        getFloatWindow(true).show();
        getFloatWindow(false).hide();
        playing = false;
    }

    @Override
    public void destroy() {
        // Detaches before dropping the reference so the old player stops calling back into this
        // view.
        if (player != null) {
            player.removeListener(this);
            player = null;
        }
        FloatManager.destroy();
        mediaSessionManager.release();
    }

    @Override
    public void setPlayer(IPlayer player) {
        // Windows created later pick up this player in getFloatWindow.
        this.player = player;
        if (bottomBar != null) {
            bottomBar.setPlayer(player);
        }
        if (floatView != null) {
            floatView.setPlayer(this.player);
        }
        // Registering starts the song and play-state callbacks implemented here.
        player.addListener(this);
    }

    @Override
    public void updateSong(Song song) {
        if (song == null) {
            return;
        }
        if (bottomBar != null) {
            bottomBar.updateSong(song);
        }
        if (floatView != null) {
            // The float view only shows the cover; the bottom bar gets the whole song.
            floatView.loadCover(song);
        }
        // Runs on a worker thread because the metadata update fetches album art synchronously.
        mediaSessionManager.updateMetadataAsync(song);
    }

    @Override
    public void onSongNext(@Nullable Song song) {
        updateSong(song);
    }

    @Override
    public void showFloat() {
        showFloatWindow(false);
    }

    @Override
    public void hideFloat() {
        hideFloatWindow(true);
        hideFloatWindow(false);
    }

    @Override
    public void setFloatEnabled(boolean enabled) {
        // Only a FragmentFilter can be switched; with any other filter the call does nothing.
        if (floatFilter instanceof FragmentFilter) {
            ((FragmentFilter) floatFilter).setFloatEnabled(enabled);
        }
    }

    /**
     * Lets go of the player and hides the windows; a later setPlayer binds them again.
     */
    @Override
    public void reset() {
        if (player != null) {
            player.removeListener(this);
            player = null;
        }
        hideFloat();
    }

    public IPlayer getPlayer() {
        return player;
    }
}
