/*
 * A list-item video view that shares one player from the PlayerManager singleton with other items
 * and shows cover artwork whenever video isn't rendering. setVideoSource binds the item to a
 * statusId and URL. play() then either resumes this view's own player, reuses a player that is
 * already playing this statusId, or starts a new shared player through startPlayback. Player state
 * and info callbacks switch between artwork and video, show or hide the play button, retry
 * playback after state 1 turns into state 0, and loop playback on state 6. Window visibility
 * changes and detaching pause playback or release the view from the manager.
 */
package com.netease.huatian.module.video.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.media.player.BasePlayer;
import com.netease.huatian.media.player.PlayerManager;
import com.netease.huatian.media.player.PlayerRequest;
import com.netease.huatian.media.player.ui.IRenderView;
import com.netease.huatian.media.player.ui.MediaPlayerController;
import com.netease.huatian.media.player.ui.MediaPlayerView;

import io.reactivex.disposables.Disposable;

public class MediaPlayerItemView extends MediaPlayerView {
    private View playBtn;
    private ImageView artworkView;

    private String videoUrl;
    private String statusId;

    /**
     * Makes pausePlayback and resumePlayback each act only once per transition, and blocks the
     * automatic retry after state 0.
     */
    private boolean paused;
    /**
     * Set by play(), cleared by setVideoSource and pausePlayback; startPlayback does nothing
     * unless it is set.
     */
    private boolean pendingPlay = false;
    /**
     * Set on state 6, cleared on state 5 and on pause. While set, it hides the play button and
     * keeps the artwork from reappearing.
     */
    private boolean playCompleted = false;
    private boolean trendMode = false;
    /**
     * Passed to the request as showControls, and with playCompleted it disables the loading
     * indicator.
     */
    private boolean autoPlay = true;
    private boolean autoPlayMedia = false;
    private boolean videoTrendStyle = false;
    /**
     * The state from the previous callback, used to detect a change from 1 to 0.
     */
    private int lastPlaybackState;

    private boolean rendering = false;
    /**
     * Set by info code 3 or by reusing a running player; state 4 shows video only when this is
     * set.
     */
    private boolean playerReady = false;

    public MediaPlayerItemView(@NonNull Context context) {
        this(context, null);
    }

    public MediaPlayerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        artworkView = super.getArtworkView();
        artworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playBtn = findViewById(R.id.btn_play);
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * Used as playWhenReady: true only when autoPlayMedia is on and the trend style is off.
     */
    private boolean shouldAutoPlay() {
        return autoPlayMedia && !videoTrendStyle;
    }

    /**
     * Runs only after play() has set pendingPlay and only for the statusId currently bound. If the
     * manager already plays this statusId, it attaches to that player and copies its size and
     * rotation so the render view is sized without waiting for callbacks. Otherwise it builds a
     * request, resumes from the cached position when that value is not negative, and attaches this
     * view before play(request) is called.
     */
    private void startPlayback(String statusId, String videoUrl) {
        if (pendingPlay && this.statusId != null && this.statusId.equals(statusId)) {
            if (PlayerManager.getInstance().isPlayingUrl(this.statusId)) {
                // 复用已在播放的播放器
                PlayerManager.getInstance().attachView(this);
                PlayerManager.getInstance().setPlayWhenReady(shouldAutoPlay());
                BasePlayer player = getPlayer();
                onVideoSize(player.getVideoWidth(), player.getVideoHeight(), player.getVideoSarNum(), player.getVideoSarDen());
                setVideoRotation(player.getVideoRotation());
                playerReady = true;
                PlayerManager.getInstance().getPlayer().start();
            } else {
                PlayerRequest request = new PlayerRequest();
                request.setId(videoUrl);
                request.setUrl(this.statusId);
                request.setShowControls(autoPlay);
                request.setAutoPlay(false);
                long sec = PlayerManager.getInstance().getCachedDuration(this.statusId);
                if (sec >= 0) {
                    request.setStartPosition(sec);
                }
                PlayerManager.getInstance().setAudioFocus(true);
                PlayerManager.getInstance().createPlayer();
                PlayerManager.getInstance().attachView(this);
                PlayerManager.getInstance().setPlayWhenReady(shouldAutoPlay());
                PlayerManager.getInstance().play(request);
            }
            paused = false;
        }
    }

    /**
     * Does nothing when the requested value equals the stored one. A true request is stored as
     * false if no render view is attached, which shows the artwork. Because the stored value is
     * then false, a repeated true request tries again.
     */
    private void updateArtworkVisibility(boolean rendering) {
        if (this.rendering == rendering) {
            return;
        }
        this.rendering = rendering && isRenderAttached();
        if (this.rendering) {
            showController();
            artworkView.setVisibility(GONE);
        } else {
            hideController();
            if (!playCompleted && !trendMode) {
                artworkView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected boolean isLoadingAllowed() {
        // False only while autoPlay is on and playback has completed, so no loading indicator
        // appears between loops.
        return !autoPlay || !playCompleted;
    }

    /**
     * Clearing pendingPlay cancels a queued start, and the null render view brings the artwork
     * back through the setRenderView override. The player is paused and audio focus given up only
     * if it is actually playing.
     */
    public void pausePlayback() {
        if (paused) {
            return;
        }
        pendingPlay = false;
        paused = true;
        playCompleted = false;
        setRenderView(null);
        BasePlayer player = getPlayerControl().getPlayer();
        if (player != null && player.isPlaying()) {
            getPlayerControl().pause();
            paused = true;
            PlayerManager.getInstance().setAudioFocus(false);
        }
        updateArtworkVisibility(false);
    }

    /**
     * Acts only when this view's player is still the manager's current player and is in a playing
     * state; otherwise paused stays true and the next play() starts over. If the mute state
     * differs from the global switch, playback resumes without audio focus and the switch is set
     * to muted.
     */
    public void resumePlayback() {
        if (!paused) {
            return;
        }
        BasePlayer player = getPlayer();
        if (player != null && PlayerManager.getInstance().getPlayer() == player && player.isPlayingState()) {
            attachRenderView();
            if (player.isMuted() != MediaPlayerController.getSwitchVoiceMute()) {
                PlayerManager.getInstance().setPlayWhenReady(true);
                PlayerManager.getInstance().setAudioFocus(false);
                MediaPlayerController.setSwitchVoiceMute(true);
            } else {
                PlayerManager.getInstance().setAudioFocus(true);
                if (shouldAutoPlay()) {
                    PlayerManager.getInstance().setPlayWhenReady(true);
                }
            }
            player.start();
            updateArtworkVisibility(true);
            paused = false;
        }
    }

    /**
     * Ignored when no source is bound or when the manager is playing audio. If this view's
     * unreleased player is still the current one, it only resumes when paused; otherwise a fresh
     * start is queued.
     */
    public void play() {
        if (statusId == null) {
            return;
        }
        if (PlayerManager.getInstance().isPlayingAudio()) {
            return;
        }
        if (!getPlayerControl().isReleased()) {
            if (PlayerManager.getInstance().getPlayer() == getPlayer()) {
                if (paused) {
                    resumePlayback();
                }
                return;
            }
        }
        pendingPlay = true;
        startPlayback(statusId, videoUrl);
    }

    /**
     * Only detaches this view from the manager; it is called when the view leaves the window.
     */
    public void releasePlayer() {
        PlayerManager.getInstance().detachView(this);
    }

    /**
     * Rebinds a possibly recycled item. A playing player is paused only if the manager isn't
     * playing the new statusId, and any pending start is dropped. Returns this so calls can be
     * chained.
     */
    public MediaPlayerItemView setVideoSource(String statusId, String videoUrl) {
        this.statusId = statusId;
        if (getPlayerControl().isPlaying()) {
            if (!PlayerManager.getInstance().isPlayingUrl(statusId)) {
                getPlayerControl().pause();
                artworkView.setVisibility(View.VISIBLE);
            }
        } else {
            artworkView.setVisibility(View.VISIBLE);
        }
        this.videoUrl = videoUrl;
        pendingPlay = false;
        setLoadingVisible(false);
        return this;
    }

    public void updatePlayBtn(boolean showPlayBtn) {
        if (showPlayBtn && !playCompleted) {
            playBtn.setVisibility(View.VISIBLE);
        } else {
            playBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // Info code 3 marks the player ready and switches to video if it is already playing.
        if (what == 3) {
            playerReady = true;
            if (getPlayer() != null && getPlayer().isPlaying()) {
                updateArtworkVisibility(true);
            }
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private Disposable disposable;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
        L.debug("player", "onPlayerStateChanged playbackState : " + playbackState);
        switch (playbackState) {
            case -1:
                updateArtworkVisibility(false);
                break;
            case 4:
                updateArtworkVisibility(playerReady);
                break;
            case 5:
                playCompleted = false;
                updateArtworkVisibility(false);
                break;
            case 0:
                playerReady = false;
                updateArtworkVisibility(false);
                // A change from state 1 straight to 0 triggers one more play() unless the user
                // paused.
                if (lastPlaybackState == 1) {
                    if (!paused) {
                        L.debug("player", "没有播放成功尝试重新播放");
                        play();
                    }
                }
                break;
            case 6:
                updateArtworkVisibility(false);
                if (getPlayer() != null) {
                    playCompleted = true;
                    // 播放结束后循环播放
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (getPlayer() != null) {
                                getPlayer().start();
                            }
                        }
                    });
                }
                break;
        }
        // The button is requested for states -1, 0, 5 and 6, but after state 6 playCompleted was
        // just set, so updatePlayBtn still hides it.
        boolean showPlayer = playbackState == -1 ||
                playbackState == 0
                || playbackState == 6
                || playbackState == 5;
        updatePlayBtn(showPlayer);
        // Stored after the switch so the case 0 check above sees the previous state.
        lastPlaybackState = playbackState;
    }

    public View getPlayBtn() {
        return playBtn;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    @Override
    protected boolean allowFocus() {
        return false;
    }

    /**
     * With autoPlayMedia, the view only pauses on GONE and never resumes here. Otherwise it pauses
     * on GONE and resumes on VISIBLE. INVISIBLE is ignored in both cases.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (autoPlayMedia) {
            if (!paused && visibility == View.GONE) {
                pausePlayback();
            }
        } else if (visibility == View.GONE) {
            pausePlayback();
        } else if (visibility == View.VISIBLE) {
            resumePlayback();
        }
    }

    public void setAutoPlayMedia(boolean autoPlayMedia) {
        this.autoPlayMedia = autoPlayMedia;
    }

    @Override
    public ImageView getArtworkView() {
        return artworkView;
    }

    /**
     * A null render view shows the artwork so the item shows its cover while no surface is
     * attached.
     */
    @Override
    protected void setRenderView(IRenderView renderView) {
        super.setRenderView(renderView);
        if (renderView == null) {
            artworkView.setVisibility(View.VISIBLE);
        }
    }

    public void setVideoTrendStyle(boolean videoTrendStyle) {
        this.videoTrendStyle = videoTrendStyle;
    }

    public void setTrendMode(boolean mode) {
        this.trendMode = mode;
    }
}
