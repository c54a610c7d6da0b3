/*
 * Coordinates course audio playback between a view, a bound MusicService and a float-window
 * filter. attach stores the view, binds the service and subscribes to top-activity changes. When
 * the connection arrives, the service's player is handed to the view and any album requested
 * earlier is played. play shows the float bar only when the filter accepts the top activity, and
 * holds playback in pendingItem until the service is bound. As the service's player handler, the
 * presenter also builds configured ijk players and routes each data source through a proxy cache
 * with signed request headers.
 */
package com.netease.huatian.module.loveclass.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.netease.huatian.base.Env;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.crypto.EnctryUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.jsonbean.VoiceParam;
import com.netease.huatian.module.loveclass.music.filter.FragmentFilter;
import com.netease.huatian.module.video.cache.ProxyCacheManager;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.core.QNetApi;
import com.netease.huatian.service.http.HTHttpConstants;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.Utils;
import com.netease.music.IPlayer;
import com.netease.music.MusicPlayer;
import com.netease.music.MusicService;
import com.netease.music.bean.Album;
import com.netease.music.bean.Song;
import com.netease.music.ifloat.FloatLifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 音频播放逻辑
 */
public class MusicPresenter implements MusicContract.Presenter, 
        FloatLifecycle.OnActivityChangedListener, IPlayer.IPlayerHandler {
    
    /**
     * Set by attach and cleared by detach; null means no view is attached, which the connection
     * callback checks before using it.
     */
    private MusicContract.View view;
    private FragmentFilter filter;
    private Context context;
    private MusicService musicService;
    /**
     * Player taken from the service on connection; null until then, so the getters, resume and
     * pause check it first.
     */
    private IPlayer player;
    /**
     * Album and index from a play call made before the service connected; played and cleared in
     * onServiceConnected.
     */
    private MusicItem pendingItem;
    
    public MusicPresenter(Context context, FragmentFilter filter) {
        this.context = context;
        this.filter = filter;
    }
    
    /**
     * Shared by every player from createMediaPlayer. Only Exception subtypes such as
     * SecurityException are logged and swallowed; UnsatisfiedLinkError is an Error, so it still
     * propagates to the player constructor.
     */
    private static final IjkLibLoader libLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String lib) throws UnsatisfiedLinkError, SecurityException {
            try {
                System.loadLibrary(lib);
            } catch (Exception e) {
                L.error(e);
            }
        }
    };
    
    private ServiceConnection connection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.LocalBinder)service).getService();
            musicService.setPlayerHandler(MusicPresenter.this);
            
            // bound is set before the view check so that unbindMusicService below really unbinds,
            // and before play so the pending item is played rather than queued again.
            bound = true;
            
            // The view was detached while binding was still in progress, so the connection is
            // released instead of handing out the player.
            if (view == null) {
                unbindMusicService();
                return;
            }
            
            MusicPlayer musicPlayer = musicService.getPlayer();
            player = musicPlayer;
            view.setPlayer(musicPlayer);
            
            // play the album that was requested before the service was bound
            if (pendingItem != null) {
                play(pendingItem.album, pendingItem.index);
                pendingItem = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The view is reset so it stops showing a player whose service is gone.
            musicService = null;
            
            if (view != null) {
                view.reset();
            }
        }
    };

    /**
     * True from onServiceConnected until unbindMusicService; play uses it to choose between
     * playing now and queueing.
     */
    private boolean bound;

    /**
     * Issues an asynchronous GET to addr with courseId and chapterId as query parameters. callback
     * runs only when the response carries non-null data, so empty results never reach it.
     */
    private void loadVoice(String addr, String courseId, String chapterId, final Action<VoiceParam> callback) {
        NetApi api = new QNetApi<VoiceParam>() {

            @Override
            protected void onSuccess(JSONResult<VoiceParam> result) {
                if (result == null || result.getData() == null) {
                    return;
                }
                callback.execute(result.getData());
            }
        };
        api.get();
        api.setUrl(addr);
        api.addParam("courseId", courseId);
        api.addParam("chapterId", chapterId);
        Net.executeAsync(api);
    }

    private void configurePlayer(IjkMediaPlayer player) {
        player.setOnNativeInvokeListener( new IjkMediaPlayer.OnNativeInvokeListener() {
            
            @Override
            public boolean onNativeInvoke(int what, Bundle args) {
                return true;
            }
        });
        
        // Turns on accurate seeking and reconnects, and caps the buffer at 102400.
        // start-on-prepared 0 keeps the player from starting by itself once it is prepared.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 102400);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
    }
    
    /**
     * Hashes the text with MD5 and passes the 16 raw bytes to EnctryUtil.encrypt. A String is then
     * built from the result with the platform charset.
     */
    public static String digest(String plainText) {
        byte[] digit = DigestUtils.md5(plainText);
        return new String(EnctryUtil.encrypt(digit));
    }
    
    private String buildRandomSignature(String url, final long time) {
        Uri uri = Uri.parse(url);
        List<String> paramNames = new ArrayList<String>(uri.getQueryParameterNames());
        Collections.sort(paramNames);
        StringBuffer sb = new StringBuffer();
        for (String paramName : paramNames) {
            if (!"n-random".equals(paramName) && !"n-time".equals(paramName)) {
                sb.append(paramName).append("=")
                        .append(uri.getQueryParameter(paramName)).append(",");
            }
        }
        sb.append("n-time").append("=").append(time);
        return digest(sb.toString());
    }

    /**
     * Shows the float bar on target pages and hides it elsewhere; needs an attached view.
     */
    public void onFilterChanged(Object page) {
        if (filter.isTargetPage(page)) {
            view.showFloat();
        } else {
            view.hideFloat();
        }
    }

    /**
     * The listener is always removed, but the bound flag keeps unbindService from running twice.
     */
    public void unbindMusicService() {
        FloatLifecycle.removeActivityChangedListener(this);
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * The float bar and song label change only when the filter accepts the top activity. Playback
     * goes to the view when bound; otherwise it is stored in pendingItem, and a later call
     * replaces an earlier one.
     */
    @Override
    public void play(Album album, int index) {
        Activity currActivity = FloatLifecycle.getTopActivity();
        if (filter.accept(currActivity)) {
            view.setFloatEnabled(filter.isTargetPage(currActivity));
            // This check guards only the label update; view.play still receives the index as
            // given.
            if (index >= 0 && index < album.songs.size()) {
                view.updateSong(album.songs.get(index));
            }
        }
        
        if (bound) {
            view.play(album, index);
        } else {
            pendingItem = new MusicItem(album, index);
        }
    }
    

    @Override
    public void onActivityChanged(Activity activity) {
        if (filter.accept(activity)) {
            onFilterChanged(activity);
        }
    }

    @Override
    public void requestVoice(String courseId, String chapterId, Action<VoiceParam> callback) {
        loadVoice(ApiUrls.VOICE_URL, courseId, chapterId, callback);
    }

    @Override
    public void loadPrevious(String courseId, String chapterId, Action<VoiceParam> callback) {
        loadVoice(ApiUrls.VOICE_PREVIOUS_URL, courseId, chapterId, callback);
    }

    @Override
    public void loadNext(String courseId, String chapterId, Action<VoiceParam> callback) {
        loadVoice(ApiUrls.VOICE_NEXT_URL, courseId, chapterId, callback);
    }

    /**
     * Each call builds a new ijk player on the music stream, using the shared loader and the
     * options from configurePlayer.
     */
    @Override
    public IMediaPlayer createMediaPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer(libLoader);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                L.debug("MusicPresenter", "player info arg1="+what+", i2="+extra);
                return false;
            }
        });
        
        configurePlayer(player);
        return player;
    }

    @Override
    public Song getCurrentSong() {
        return player != null ? player.getCurrentSong() : null;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void requestVoiceFallback(String courseId, String chapterId, Action<VoiceParam> callback) {
        loadVoice(ApiUrls.VOICE_FALLBACK_URL, courseId, chapterId, callback);
    }

    /**
     * Adds app identity headers and two signatures, then lets the proxy cache manager open url for
     * player. A URL without a scheme counts as http, and only http gets the token-secret
     * signature. Returns true once the proxy accepted the source and false if any step threw.
     */
    @Override
    public boolean shouldHandleDataSource(IMediaPlayer player, String url) {
        try {
            Uri uri = Uri.parse(url);
            String protocol = uri.getScheme();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("channel",
                    Env.getChannel(context));
            headers.put("deviceNo",
                    Env.getUuid(context));
            headers.put("device_info",
                    Env.getDeviceInfoJson(context));
            headers.put("device_model", android.os.Build.MODEL);
            headers.put("platform",
                    "1");
            headers.put("User-Agent",
                    HTHttpConstants.getUserAgent());
            if (StringUtils.isEmpty(protocol)) {
                protocol = "http";
            }
            headers.put("protocol", protocol);
            if ("http".equals(protocol)) {
                headers.put("signature", HTUtils.encrypt(url, Utils.getTokenSecret(AppUtil.getApplication())));
            }
            // One timestamp in seconds feeds both headers, so n-time always matches the time
            // signed into n-random.
            final long timestamp = System.currentTimeMillis() / 1000;
            headers.put("n-time", String.valueOf(timestamp));
            headers.put("n-random", buildRandomSignature(url, timestamp));
            ProxyCacheManager.getInstance().setDataSource(context, player, url, headers);
            return true;
        } catch (Exception e) {
            L.error(e);
        }
        return false;
    }

    @Override
    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void detach() {
        unbindMusicService();
        if (view != null) {
            view.reset();
            view = null;
        }
    }

    /**
     * Pauses both the held player and the service's playback.
     */
    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
        if (musicService != null) {
            musicService.pausePlayback();
        }
    }

    /**
     * Binding is asynchronous: bound and the player only arrive later in onServiceConnected, and
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void bindMusicService() {
        Intent intent = new Intent(context, MusicService.class);
        context.bindService(intent, connection , Context.BIND_AUTO_CREATE);
    }

    /**
     * The view is stored before binding so the connection callback finds it, and the activity
     * listener added here is the one unbindMusicService removes.
     */
    @Override
    public void attach(MusicContract.View view) {
        this.view = view;
        bindMusicService();
        FloatLifecycle.addActivityChangedListener(this);
    }

    @Override
    public void setView(MusicContract.View view) {
        attach(view);
    }

    /**
     * Detaches, then lets the view tear down its windows and media session.
     */
    @Override
    public void destroy() {
        // Captured first because detach clears the view field.
        MusicContract.View oldView = view;
        detach();
        if (oldView != null) {
            oldView.destroy();
        }
    }

    /**
     * A deferred play request, kept until the service connects.
     */
    class MusicItem {
        public MusicItem(Album album, int index) {
            this.album = album;
            this.index = index;
        }

        Album album;
        int index;
    }
}
