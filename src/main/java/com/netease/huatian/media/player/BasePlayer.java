/*
 * Wraps one IjkMediaPlayer with a two-track state model. playbackState follows what the native
 * player has actually reached, while uiState records what the user last asked for (start, pause).
 * Native callbacks arrive through the single ComponentListener, which also tracks the lifecycle of
 * a SurfaceHolder or TextureView so the video surface is attached and detached automatically. A
 * position requested before the player is ready is kept in savedPosition and applied on prepare or
 * on surface change. State changes fan out to registered PlayerEventListeners through one
 * PlayerEventListListener. release nulls the player reference first and frees the native player on
 * a background thread, and every callback checks for that null before touching state.
 */
package com.netease.huatian.media.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.media.player.ui.IRenderView;
import com.netease.huatian.module.video.cache.ProxyCacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Expected order: construct, set a render view or surface, prepare, then start, pause and seekTo.
 * release is terminal, because no shown method recreates mediaPlayer.
 */
public class BasePlayer {

    // 播放器状态
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_ENDED = 6;

    // Listeners
    private List<PlayerEventListener> playerEventListeners;
    /**
     * Dispatch wrapper over playerEventListeners; it exists only after the first addEventListener
     * and is nulled by release, so every notify site null-checks it.
     */
    private PlayerEventListListener eventListeners;
    private List<VideoListener> videoListeners;

    // IJK
    private IjkMediaPlayer mediaPlayer;

    // State
    private PlayerRequest request;
    private IRenderView renderView;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private TextureView textureView;
    /**
     * True when the current surface was created here from a SurfaceTexture and must be released
     * here; surfaces from a SurfaceHolder or from setSurface belong to the caller.
     */
    private boolean surfaceOwned;

    private int playbackState = STATE_IDLE;
    /**
     * The state the user asked for, which can differ from playbackState; for example, start during
     * PREPARING sets uiState to STARTED while playbackState stays PREPARING.
     */
    private int uiState = STATE_IDLE;
    /**
     * Snapshot of playbackState taken when buffering starts, restored when buffering ends.
     */
    private int savedState = STATE_IDLE;
    /**
     * Initialised true and not reassigned in the shown code, so onPrepared always begins playback.
     */
    private boolean autoPlay = true;
    /**
     * Pending seek target in milliseconds; 0 means none. It is consumed by onPrepared and
     * surfaceChanged and cleared by a seek that goes through.
     */
    private long savedPosition;
    private boolean muted = false;
    private int videoRotation;
    private int bufferPercent;

    private final ComponentListener componentListener = new ComponentListener();

    protected BasePlayer() {
        // The native player is created once here; every public method returns early once release
        // has set it to null.
        mediaPlayer = new IjkMediaPlayer();
        // 取消日志
        IjkMediaPlayer.native_setLogLevel(8);
        // 允许丢帧
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
        // 非自动播放
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        // These options are reset by mediaPlayer.reset(), so resetPlayer sets the same values
        // again; change both places together.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

        // 支持自动重连
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Returning true reports every native invoke event as handled.
        mediaPlayer.setOnNativeInvokeListener(new IjkMediaPlayer.OnNativeInvokeListener() {
            @Override
            public boolean onNativeInvoke(int i, Bundle bundle) {
                return true;
            }
        });

        mediaPlayer.setOnPreparedListener(componentListener);
        mediaPlayer.setOnVideoSizeChangedListener(componentListener);
        mediaPlayer.setOnCompletionListener(componentListener);
        mediaPlayer.setOnErrorListener(componentListener);
        mediaPlayer.setOnInfoListener(componentListener);
        mediaPlayer.setOnBufferingUpdateListener(componentListener);
        mediaPlayer.setOnSeekCompleteListener(componentListener);
        mediaPlayer.setOnTimedTextListener(componentListener);
    }

    /**
     * Detaches only the view bookkeeping, meaning the texture listener and the holder callback;
     * the surface itself is handled by setSurfaceInternal. The texture listener is cleared only if
     * it is still ours, so a listener installed by someone else is not removed.
     */
    private void clearVideoOutput() {
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() != componentListener) {
                Log.w("BasePlayer", "SurfaceTextureListener already unset or replaced.");
            } else {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(componentListener);
            surfaceHolder = null;
        }
    }

    private void setSurfaceInternal(Surface surface, boolean owned) {
        // The old surface is released only when we created it and it is being replaced, so a
        // caller-owned surface is never released here.
        if (this.surface != null && this.surface != surface && surfaceOwned) {
            this.surface.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        this.surface = surface;
        surfaceOwned = owned;
    }

    private void resetPlayer() {
        // The player options, surface and volume are applied again after reset().
        mediaPlayer.reset();
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mediaPlayer.setSurface(surface);
        mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
    }

    /**
     * Listeners are notified only on a real change; setting the same state twice is silent.
     */
    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            if (eventListeners != null) {
                eventListeners.onPlayerStateChanged(autoPlay, state);
            }
        }
    }

    private void setUiState(int state) {
        if (uiState != state) {
            uiState = state;
            if (eventListeners != null) {
                eventListeners.onUiStateChanged(state);
            }
        }
    }

    /**
     * One object serves as every native player listener and as the SurfaceHolder and TextureView
     * callback, which is why clearVideoOutput can compare against it by identity.
     */
    public class ComponentListener implements
            IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnVideoSizeChangedListener,
            IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnInfoListener,
            IMediaPlayer.OnBufferingUpdateListener,
            IMediaPlayer.OnSeekCompleteListener,
            IMediaPlayer.OnTimedTextListener,
            SurfaceHolder.Callback,
            TextureView.SurfaceTextureListener {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // 异步播放时，播放器被释放了
            if (mediaPlayer == null) {
                return;
            }

            // The native player was created with start-on-prepared 0, so nothing plays until
            // start() below or a later user call.
            setPlaybackState(STATE_READY);
            setUiState(STATE_READY);

            if (autoPlay) {
                // A position saved while preparing (from prepare's startPosition, an earlier error
                // or seekTo) is applied before starting; seekTo works now because READY passes
                // isPlayingState, and it clears savedPosition.
                if (savedPosition != 0) {
                    seekTo(savedPosition);
                }
                start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // 异步播放时，播放器被释放了
            if (mediaPlayer == null) {
                return;
            }
            if (videoListeners != null) {
                for (VideoListener videoListener : videoListeners) {
                    videoListener.onVideoSize(width, height, sarNum, sarDen);
                }
            }
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (mediaPlayer == null) {
                return;
            }
            // 出错状态下不覆盖为播放完成
            if (playbackState != STATE_ERROR) {
                setPlaybackState(STATE_ENDED);
                setUiState(STATE_ENDED);
            }
        }

        @Override
        public boolean onError(IMediaPlayer iplayer, int what, int extra) {
            if (mediaPlayer == null) {
                return false;
            }
            // The error position is remembered so a later prepare with a negative startPosition
            // keeps it, since prepare does not zero savedPosition in the error state, and
            // onPrepared resumes there.
            savedPosition = iplayer.getCurrentPosition();
            setPlaybackState(STATE_ERROR);
            setUiState(STATE_ERROR);

            if (eventListeners != null) {
                // A plain Exception is passed; the what and extra codes are not forwarded to
                // listeners.
                eventListeners.onPlayerError(new Exception());
            }
            // 错误码 ±38 以外的错误时清除缓存
            if (what != -38 && what != 38) {
                removeCache();
            }
            return false;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (mediaPlayer == null) {
                return false;
            }
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // For example, buffering while STARTED saves 4; when buffering ends, both states
                // go back to 4 unless something else changed them in between.
                savedState = playbackState;
                setPlaybackState(STATE_BUFFERING);
                setUiState(STATE_BUFFERING);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // A state set while buffering, such as a pause, is kept.
                if (playbackState == STATE_BUFFERING) {
                    setPlaybackState(savedState);
                }
                if (uiState == STATE_BUFFERING) {
                    setUiState(savedState);
                }
            }

            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                // Only the rotation is stored here; every info event, this one included, is still
                // forwarded below.
                videoRotation = extra;
            }

            if (eventListeners != null) {
                eventListeners.onInfo(what, extra);
            }
            return false;
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            // For example, 95 is stored as 100 and 92 stays 92.
            if (percent >= 93) {
                percent = 100;
            }
            bufferPercent = percent;
        }

        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {

        }

        @Override
        public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

        }

        // SurfaceHolder.Callback methods

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (mediaPlayer == null) {
                return;
            }
            // A holder-supplied surface is not owned, so it is never released by
            // setSurfaceInternal.
            setSurfaceInternal(surfaceHolder.getSurface(), false);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Resumes only if the user last asked to play.
            boolean isNewSurface = uiState == STATE_STARTED;
            // False only when the render view already has a surface whose size differs from the
            // video; for example, a 1280x720 video on a 640x360 surface is not resumed here, while
            // a 1280x720 surface is.
            boolean hasValidSurface = !(renderView != null && renderView.hasSurface() && (getVideoWidth() != width || getVideoHeight() != height));

            if (mediaPlayer != null && isNewSurface && hasValidSurface) {
                if (savedPosition != 0) {
                    seekTo(savedPosition);
                }
                start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setSurfaceInternal(null, false);
        }

        // TextureView.SurfaceTextureListener methods

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (mediaPlayer == null) {
                return;
            }
            // A Surface wrapped around the texture is created here, so it is marked owned and
            // released when replaced or destroyed.
            setSurfaceInternal(new Surface(surfaceTexture), true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mediaPlayer == null) {
                return true;
            }
            setSurfaceInternal(null, true);
            // Returning true means the SurfaceTexture may be released by the system and nothing
            // renders into it afterwards.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    public interface VideoListener{
        void onVideoSize(int width, int height, int sarNum, int sarDen);
    }

    /**
     * 获取播放状态，通过此状态可判断用户操作是否合理
     */

    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        if (mediaPlayer == null) {
            return 0L;
        }
        return mediaPlayer.getDuration();
    }

    public int getVideoHeight() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getVideoHeight();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    public int getVideoSarDen() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getVideoSarDen();
    }

    public int getVideoSarNum() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getVideoSarNum();
    }

    public int getVideoWidth() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getVideoWidth();
    }

    /**
     * 当前播放界面是否快接近结尾
     */
    public boolean isNearEnd() {
        if (mediaPlayer == null) {
            return false;
        }
        long duration = mediaPlayer.getDuration();
        // Needs a video longer than 10 s. For example, duration 60000 at position 52000 leaves
        // 8000, so the result is true; a 9000 ms clip is never near its end.
        return duration > 10000L && duration - mediaPlayer.getCurrentPosition() <= 10000L;
    }

    /**
     * 判断该界面是否为当前的渲染界面
     */
    public boolean isCurrentRenderView(IRenderView iRenderView) {
        return renderView == iRenderView;
    }

    /**
     * 判断播放器当前是否处于空闲状态
     */
    public boolean isIdle() {
        // Error and ended count as idle, so these are the states from which a new prepare is
        // expected.
        return playbackState == STATE_IDLE || playbackState == STATE_ERROR || playbackState == STATE_ENDED;
    }

    /**
     * 判断播放器当前是否已准备好，可以开始播放或跳转
     */
    public boolean isPlayingState() {
        // True for READY, BUFFERING, STARTED, PAUSED and ENDED, which are the states in which the
        // native player accepts start and seek.
        return playbackState != STATE_IDLE && playbackState != STATE_PREPARING && playbackState != STATE_ERROR;
    }

    /**
     * 判断播放器当前是否处于静音状态
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * 判断播放器当前是否处于播放状态
     */

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 判断播放器当前是否已经释放
     */

    public boolean isReleased() {
        return mediaPlayer == null;
    }

    /**
     * 暂停视频播放
     */
    public void pause() {
        if(mediaPlayer==null)
            return;
        // The native pause runs only if something is playing, but the pause intent is always
        // recorded in uiState, so a later surfaceChanged will not resume.
        if (isPlaying()) {
            mediaPlayer.pause();
            if (playbackState != STATE_ERROR) {
                setPlaybackState(STATE_PAUSED);
            }
        }
        setUiState(STATE_PAUSED);
    }

    /**
     * 设置数据源并异步准备播放
     */
    public void prepare(PlayerRequest request) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            this.request = request;
            // A negative startPosition means none was given: any pending position is dropped,
            // except after an error, where the error position is kept for resuming.
            if (request.startPosition >= 0) {
                savedPosition = request.startPosition;
            } else {
                if (playbackState != STATE_ERROR){
                    savedPosition = 0;
                }
            }
            if (playbackState != STATE_IDLE) {
                // A player that has been used must be reset before a new data source can be set; a
                // fresh player in IDLE skips this.
                resetPlayer();
            }
            // Requests with showControls go through the proxy cache, which is also why removeCache
            // only clears those; other ids are parsed as a plain Uri.
            if(request.showControls){
                ProxyCacheManager.getInstance().setDataSource(AppUtil.getApplication(), mediaPlayer, request.id, null);
            } else {
                mediaPlayer.setDataSource(AppUtil.getApplication(), Uri.parse(request.id));
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();

            // The states move to PREPARING only after prepareAsync was accepted; an IOException
            // from the data source goes to ERROR instead.
            setPlaybackState(STATE_PREPARING);
            setUiState(STATE_PREPARING);
        } catch (IOException e) {
            e.printStackTrace();
            setPlaybackState(STATE_ERROR);
            setUiState(STATE_ERROR);
            if (eventListeners != null) {
                eventListeners.onPlayerError(e);
            }
        }
    }

    /**
     * 释放播放器，清除所有监听器和渲染界面，并在后台线程中回收底层播放器
     */
    public void release() {
        // States go to IDLE and onRelease fires while listeners are still attached; then the
        // listener list is cleared and the wrapper nulled, so later changes notify nobody.
        setPlaybackState(STATE_IDLE);
        setUiState(STATE_IDLE);
        if (eventListeners != null){
            eventListeners.onRelease();
        }
        if (playerEventListeners != null){
            playerEventListeners.clear();
        }
        eventListeners = null;

        if (videoListeners != null){
            videoListeners.clear();
        }
        setRenderView(null);
        clearSurface();

        request = null;

        IMediaPlayer iPlayer = mediaPlayer;
        if (iPlayer == null){
            return;
        }
        // The field is nulled before the background reset, so native callbacks arriving meanwhile
        // hit the null checks and return.
        mediaPlayer = null;
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                iPlayer.reset();
                iPlayer.release();
            }
        });
    }

    /**
     * 移除回调事件
     */
    public void removeEventListener(PlayerEventListener listener) {
        if (playerEventListeners != null) {
            playerEventListeners.remove(listener);
        }
    }

    /**
     * 移除界面事件
     */
    public void removeVideoListener(VideoListener listener) {
        if (videoListeners != null) {
            videoListeners.remove(listener);
        }
    }

    /**
     * 设置播放器跳到指定位置。播放器尚未准备好时先记录该位置。
     *
     * @param positionMs 跳到指定位置
     */
    public void seekTo(long positionMs) {
        if (mediaPlayer == null) {
            return;
        }
        // Before the player is ready, the position is only stored and applied on prepare; after
        // it, the seek runs now and any stored value is cleared.
        if (isPlayingState()) {
            mediaPlayer.seekTo(positionMs);
            savedPosition = 0;
        } else {
            savedPosition = positionMs;
        }
    }

    /**
     * Sets the {@link IRenderView} onto which video will be rendered.
     *
     * @param iRenderView The output video surface view.
     */
    public void setRenderView(IRenderView iRenderView) {
        // The old view is detached only when a different one arrives, so setting the same view
        // again keeps its listener and surface.
        if (renderView != null && renderView != iRenderView){
            detachRenderView(renderView);
        }
        renderView = iRenderView;
        // A render view that is neither a TextureView nor a SurfaceView is recorded, but no
        // surface is attached for it.
        if (iRenderView != null) {
            // 如果是 TextureView
            if (iRenderView instanceof TextureView) {
                setTextureView((TextureView) iRenderView);
            }
            // 如果为 SurfaceView
            else if (iRenderView instanceof SurfaceView) {
                setSurfaceView((SurfaceView) iRenderView);
            }
        }
    }

    /**
     * Sets the {@link android.view.Surface} onto which video will be rendered. The caller is
     * responsible for tracking the lifecycle of the surface, and must clear the surface by calling
     * setSurface(null) if the surface is destroyed.
     *
     * @param surface The surface.
     */
    public void setSurface(Surface surface) {
        // Drops any view tracking first, so a holder or texture callback cannot later overwrite
        // the surface set here.
        clearVideoOutput();
        setSurfaceInternal(surface, false);
    }

    /**
     * Sets the {@link SurfaceHolder} that holds the {@link Surface} onto which video will be
     * rendered. The player will track the lifecycle of the surface automatically.
     *
     * @param surfaceHolder The surface holder.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        clearVideoOutput();
        this.surfaceHolder = surfaceHolder;
        if (surfaceHolder == null) {
            setSurfaceInternal(null, false);
        } else {
            setSurfaceInternal(surfaceHolder.getSurface(), false);
            // The callback is added after the current surface is applied; if the holder has no
            // valid surface yet, surfaceCreated supplies it later.
            surfaceHolder.addCallback(componentListener);
        }
    }

    /**
     * Sets the {@link SurfaceView} onto which video will be rendered. The player will track the
     * lifecycle of the surface automatically.
     *
     * @param surfaceView The surface view.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        setSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }

    /**
     * Sets the {@link TextureView} onto which video will be rendered. The player will track the
     * lifecycle of the surface automatically.
     *
     * @param textureView The texture view.
     */
    public void setTextureView(TextureView textureView) {
        // The previous view's listener is removed first, so the listener installed below stays.
        clearVideoOutput();
        // Passing owned=true with a null surface still releases a previously owned texture
        // surface.
        if (textureView == null) {
            // Null texture view.
            setSurfaceInternal(null, true);
        } else {
            if (textureView.getSurfaceTextureListener() != null) {
                Log.w("BasePlayer", "Replacing existing SurfaceTextureListener.");
            }
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            // A TextureView whose texture is not yet available gives a null surface here;
            // onSurfaceTextureAvailable attaches it later.
            setSurfaceInternal(surfaceTexture == null ? null : new Surface(surfaceTexture), true);
            textureView.setSurfaceTextureListener(componentListener);
        }
        this.textureView = textureView;
    }

    /**
     * start and continue video playback.
     */
    public void start() {
        if(mediaPlayer==null)
            return;
        // In READY, BUFFERING, PAUSED or ENDED the native start runs; in ERROR listeners are asked
        // to retry; in IDLE or PREPARING only the intent is recorded.
        if (isPlayingState()) {
            mediaPlayer.start();
            setPlaybackState(STATE_STARTED);
        } else if (playbackState == STATE_ERROR) {
            if (eventListeners != null) {
                eventListeners.onRetry();
            }
        }
        setUiState(STATE_STARTED);
    }

    /**
     * 设置是否静音播放
     *
     * @param muted false 正常声音， true 静音
     */
    public void setMuted(boolean muted) {
        // Listeners hear only a real change, but the volume is applied every time, including after
        // reset through resetPlayer.
        if (this.muted != muted) {
            if (eventListeners != null) {
                eventListeners.onMuteChanged(muted);
            }
        }
        this.muted = muted;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        }
    }

    /**
     * 事件监听器
     */
    public void addEventListener(PlayerEventListener listener) {
        if (playerEventListeners == null) {
            playerEventListeners = new ArrayList<>();
        }
        if (eventListeners == null) {
            // The wrapper holds the same list object, so listeners added or removed later are seen
            // by it without rebuilding it.
            eventListeners = new PlayerEventListListener(playerEventListeners);
        }
        playerEventListeners.add(listener);
    }

    /**
     * 界面监听器
     */
    public void addVideoListener(VideoListener listener) {
        if (videoListeners == null) {
            videoListeners = new ArrayList<>();
        }
        videoListeners.add(listener);
    }

    public void removeCache() {
        if (request == null) {
            return;
        }
        // Only proxied requests have a cache entry to clear.
        if (request.showControls) {
            ProxyCacheManager.getInstance().clearCache(AppUtil.getApplication(), request.id);
        }
    }

    /**
     * Detaches a previously set {@link IRenderView}.
     *
     * @param iRenderView The render view to detach.
     */
    public void detachRenderView(IRenderView iRenderView) {
        // The render-view field is cleared only if it matches, while the type-specific detach
        // below checks the match on its own.
        if (renderView == iRenderView) {
            renderView = null;
        }
        if (iRenderView instanceof TextureView) {
            detachTextureView((TextureView) iRenderView);
        }
        else if (iRenderView instanceof SurfaceView){
            detachSurfaceView((SurfaceView)iRenderView);
        }
    }

    /**
     * Clears the {@link Surface} onto which video is being rendered.
     */
    public void clearSurface() {
        // Also unregisters any holder or texture callback through setSurface's clearVideoOutput.
        setSurface(null);
    }

    /**
     * Detaches a previously set {@link SurfaceHolder} if it matches the one passed.
     * Else does nothing.
     * @param surfaceHolder The surface holder to detach.
     */
    public void detachSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != null && surfaceHolder == this.surfaceHolder) {
            setSurfaceHolder(null);
        }
    }

    /**
     * Detaches a previously set {@link SurfaceView} if it matches the one passed.
     * Else does nothing.
     * @param surfaceView The surface view to detach.
     */
    public void detachSurfaceView(SurfaceView surfaceView) {
        detachSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }
    /**
     * Detaches a previously set {@link TextureView} if it matches the one passed.
     * Else does nothing.
     * @param textureView The texture view to detach.
     */
    public void detachTextureView(TextureView textureView) {
        // An unmatched or null view is ignored, so detaching a stale view leaves the current
        // output intact.
        if (textureView != null && textureView == this.textureView) {
            setTextureView(null);
        }
    }

    /**
     * Returns the last reported buffering percentage; values of 93 and above are reported as 100.
     */
    public int getBufferPercent() {
        return bufferPercent;
    }

    public long getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0L;
        }
        return mediaPlayer.getCurrentPosition();
    }
}
