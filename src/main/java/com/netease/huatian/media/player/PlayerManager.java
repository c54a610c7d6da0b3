/*
 * Keeps one shared BasePlayer for the app and ties it to the views that show it and to system
 * audio focus. Callers create a player with createPlayer, start it with play, and attach
 * MediaPlayerView instances. Weak references to attached views are counted, so detaching the last
 * one can release the player. Event listeners are gathered in one list that is handed to a single
 * PlayerEventListListener, and each new player registers that object. The built-in
 * ComponentListener requests or abandons audio focus as loading and playback state change, and
 * system focus loss releases or pauses the player on the UI thread.
 */
package com.netease.huatian.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.util.LruCache;

import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.media.player.ui.MediaPlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerManager {
    private BasePlayer player;
    private PlayerRequest request;
    /**
     * Holds at most 8 url-to-duration entries, evicting the least recently used; evicted or
     * never-cached urls read back as -1.
     */
    private LruCache<String, Long> durationCache = new LruCache(8);
    /**
     * Created lazily, and listListener wraps this same list object, so listeners added after the
     * first call still land in the list each player is given.
     */
    private List<PlayerEventListener> listeners;
    private PlayerEventListListener listListener;
    /**
     * Weak so a view dropped without being detached does not stay reachable; cleared entries are
     * pruned in detachViews.
     */
    private List<WeakReference<Object>> viewRefs = new ArrayList();
    private Context appContext;
    private static PlayerManager instance = null;

    private PlayerManager() {
        this.appContext = AppUtil.getApplication();
        // Registered in the constructor, so the list and listListener both exist before any
        // createPlayer call hands listListener to a player.
        addEventListener(new ComponentListener());
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * View references are dropped with the player because those views were bound to it; request is
     * cleared even when no player exists.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
            viewRefs.clear();
        }
        request = null;
    }

    /**
     * Nothing here removes listeners, and the same listener can be added more than once.
     */
    public void addEventListener(PlayerEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listListener == null) {
            listListener = new PlayerEventListListener(listeners);
        }
        listeners.add(listener);
    }

    public void cacheDuration(String url, long duration) {
        if (url != null) {
            durationCache.put(url, duration);
        }
    }

    public long getCachedDuration(String url) {
        if (url == null) {
            return -1;
        }
        Long duration = durationCache.get(url);
        return duration != null ? duration : -1;
    }

    public BasePlayer getPlayer() {
        return player;
    }

    /**
     * 对象不为空时，每次初始化都释放原来的对象
     */
    public void createPlayer() {
        // release also clears the current request and every view reference, so views must be
        // attached again to see the new player.
        if (player != null) {
            release();
        }

        player = new BasePlayer();
        player.addEventListener(listListener);
    }

    public boolean isPlayingUrl(String url) {
        // A null url never matches, because request.url must be non-null before equals is called.
        return player != null && request != null && request.url != null && request.url.equals(url) && player.isPlayingState();
    }

    public boolean isPlayingAudio() {
        return player != null && request != null && request.type == 1 && player.isPlayingState() && player.getPlaybackState() != 5;
    }

    /**
     * Precondition: createPlayer has been called, since player is used without a null check. The
     * request is stored first so the autoPlay checks in ComponentListener and the focus listener
     * read this request.
     */
    public void play(PlayerRequest request) {
        this.request = request;
        player.prepare(request);
    }

    public void detachView(MediaPlayerView view) {
        detachView(view, false);
    }

    public void detachView(MediaPlayerView view, boolean all) {
        detachViews(view, all, true);
    }

    /**
     * With all false, only references to this view and references whose views were collected are
     * removed. Example: two views attached, detaching one leaves one reference, so the player
     * survives.
     */
    public void detachViews(MediaPlayerView view, boolean all, boolean autoRelease) {
        if (all) {
            viewRefs.clear();
        } else {
            Iterator<WeakReference<Object>> iterator = viewRefs.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next().get();
                if (object == null || object == view) {
                    iterator.remove();
                }
            }
        }

        // Release needs no references left, autoRelease on, and the view still holding the current
        // player, so detaching a view bound to an older player cannot release the current one.
        if (viewRefs.isEmpty() && autoRelease &&
                view != null && view.getPlayer() != null && view.getPlayer() == player) {
            release();
        }
        // The view loses its player whether or not a release happened.
        if (view != null) {
            view.setPlayer(null);
        }
    }

    public void attachView(MediaPlayerView view) {
        // Attaching the same view twice adds two references; detachViews removes every match for
        // that view at once.
        viewRefs.add(new WeakReference<Object>(view));
        view.setPlayer(player);
    }

    /**
     * The focus change is handled through ThreadHelp.runOnUiThread, so player calls run there.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(final int focusChange) {
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Requests with autoPlay off ignore focus loss. Full loss releases the
                        // player and its views, transient loss only pauses, and any other focus
                        // change is ignored.
                        if (request != null && !request.autoPlay) {
                            return;
                        }
                        if (player != null) {
                            release();
                        }
                        Log.d("PlayerManager", "AUDIOFOCUS_LOSS [" + hashCode() + "]");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (request != null && !request.autoPlay) {
                            return;
                        }
                        if (player != null) {
                            player.pause();
                        }
                        Log.d("PlayerManager", "AUDIOFOCUS_LOSS_TRANSIENT [" + hashCode() + "]");
                        break;
                }
            }
            });

        }
    };

    /**
     * 申请释放音频焦点
     *
     * @param focus 是否获取音频
     */
    public void setAudioFocus(boolean focus) {
        // A missing context or service makes both requesting and abandoning a no-op.
        AudioManager am = appContext == null ? null : (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (focus) {
            // The same listener object is passed to request and abandon, so abandon matches the
            // earlier request.
            am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(audioFocusListener);
        }
    }


    private final class ComponentListener extends DefaultPlayerEventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Focus is requested when loading ends, with the same mute and autoPlay checks that
            // onPlayerStateChanged applies.
            if (isLoading == false && !(player != null && player.isMuted())
                    && !(request != null && !request.autoPlay)) {
                setAudioFocus(true);
            }
        }

        @Override
        public void onPlayerError(Exception e) {
            super.onPlayerError(e);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // A muted player neither requests nor abandons focus, and the same is true when the
            // request has autoPlay off.
            if (player != null && player.isMuted()) {
                return;
            }
            if (request != null && !request.autoPlay) {
                return;
            }
            // 按播放状态申请或释放音频焦点
            if (playbackState == 4) {
                setAudioFocus(true);
            } else if (playbackState == -1 || playbackState == 6 || playbackState == 0) {
                setAudioFocus(false);
            }
        }
    }

    /**
     * Only sets the player's muted flag; with no player it does nothing.
     */
    public void setPlayWhenReady(boolean muted) {
        if (player != null) {
            player.setMuted(muted);
        }
    }


}
