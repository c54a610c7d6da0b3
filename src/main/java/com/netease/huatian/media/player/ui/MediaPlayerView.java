/*
 * Hosts a video player's UI around a BasePlayer. It inflates a layout holding a ratio-keeping
 * content frame, an artwork image, a progress indicator and a toggle-play view, plus a placeholder
 * that is swapped for a MediaPlayerController. setPlayer registers this view as the player's video
 * and event listener and calls attachRenderView. That builds a SurfaceRenderView or
 * TextureRenderView for the render mode, puts it at the bottom of the content frame and hands it
 * to the player. Player callbacks then drive video size, rotation, the loading indicator,
 * keep-screen-on and controller state, while the inner MediaPlayerControlImpl lets the controller
 * query and drive the current player.
 */
package com.netease.huatian.media.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.media.player.BasePlayer;
import com.netease.huatian.media.player.PlayerEventListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaPlayerView extends FrameLayout implements BasePlayer.VideoListener, PlayerEventListener, MediaPlayerController.Callback {

    /**
     * Created once in the constructor and handed to the controller; it reads the player field on
     * every call, so it follows later setPlayer calls without being rebuilt.
     */
    private final MediaPlayerControl playerControl;
    /**
     * Parent of the render view; setRenderView adds and removes render views here.
     */
    private @NonNull final RatioFrameLayout contentFrame;
    private final ImageView artworkView;
    /**
     * Current player, or null when there is none; it is replaced through setPlayer, which moves
     * listener registration and the render view along with it.
     */
    private BasePlayer player;

    private View progressIndicator;
    private View togglePlayView;
    /**
     * Render view now in the content frame; setRenderView detaches it from the player before
     * swapping in another.
     */
    private IRenderView renderView;
    /**
     * Last size reported by onVideoSize, kept so that a render view created later also gets it;
     * zero until a size is reported.
     */
    private int videoWidth, videoHeight;
    /**
     * Sample aspect ratio numerator and denominator from onVideoSize, passed to the render view as
     * its surface size.
     */
    private int sarNum, sarDen;

    private final MediaPlayerController controller;
    /**
     * Controller timeout used by updateControllerTimeout while playing with hide-on-touch on;
     * there it is replaced by 0 when the controller should stay up.
     */
    private int showTimeoutMs;
    private boolean hideOnTouch;
    /**
     * Last rotation set through setVideoRotation, reapplied to each new render view.
     */
    private int videoRotation;
    /**
     * One of the RenderMode values; attachRenderView rebuilds the render view from it.
     */
    private int renderMode;

    /**
     * Several methods call controller without a null check and rely on this flag being false
     * whenever there is no controller.
     */
    private boolean useController;

    @IntDef({RENDER_NONE, RENDER_SURFACE_VIEW, RENDER_TEXTURE_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderMode {
    }


    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Receives the controller's visibility and full-screen callbacks, which this view forwards.
     */
    MediaPlayerController.Callback controllerVisibilityListener;
    /**
     * Aspect mode given to render views; setRenderView applies it to each new one.
     */
    private int aspectRatio = 0;

    /**
     * Reported to the controller through MediaPlayerControlImpl; no method in this class changes
     * them.
     */
    private boolean canPause = true;
    private boolean canSeekBackward = true;
    private boolean canSeekForward = true;
    /**
     * Gates isPlayable, so while it is false the reported position is 0 and the duration is -1.
     */
    private boolean timeEnabled = true;


    public MediaPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public MediaPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Reads the layout, controller use, renderer type, timeout and hide-on-touch from XML
     * attributes, falling back to the defaults set just below when attrs is null.
     */
    public MediaPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerControl = new MediaPlayerControlImpl();

        int layoutId = R.layout.widget_media_player_layout;
        boolean useController = true;
        boolean hideOnTouch = true;
        int rendererType = RENDER_SURFACE_VIEW;
        if (attrs != null) {
            // Attributes are read by index within the MediaPlayerView styleable; the array is
            // recycled in finally even if a read throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaPlayerView, 0, 0);
            try {
                layoutId = a.getResourceId(4, R.layout.widget_media_player_layout);
                a.getBoolean(8, true);
                a.getResourceId(1, 0);
                useController = a.getBoolean(9, true);
                rendererType = a.getInt(7, RENDER_SURFACE_VIEW);
                showTimeoutMs = a.getInt(6, showTimeoutMs);
                hideOnTouch = a.getBoolean(3, true);

            } finally {
                a.recycle();
            }
        }

        // Inflating into this view must come before the findViewById lookups below.
        LayoutInflater.from(context).inflate(layoutId, this);

        contentFrame = (RatioFrameLayout) findViewById(R.id.media_content_frame);
        this.renderMode = rendererType;
        FrameLayout overlayFrameLayout = (FrameLayout) findViewById(R.id.media_overlay);
        artworkView = (ImageView) findViewById(R.id.media_artwork);
        progressIndicator = findViewById(R.id.media_progress_indicator);
        // Records the toggle-play view that loading and visibility changes show and hide.
        setTogglePlayView(findViewById(R.id.media_toggle_play));
        View controllerPlaceholder = findViewById(R.id.media_controller_placeholder);
        if (controllerPlaceholder != null) {
            // The controller takes the placeholder's place and layout params.
            this.controller = new MediaPlayerController(context, attrs);
            this.controller.setVisibilityListener(this);
            this.controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
            // Inserting at the placeholder's index keeps the controller in the same drawing order
            // among its siblings.
            ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
            int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(this.controller, controllerIndex);
        } else {
            // Without a placeholder there is no controller, which forces useController to false
            // below.
            this.controller = null;
        }
        this.showTimeoutMs = this.controller != null ? 1500 : 0;
        this.useController = useController && this.controller != null;
        setControllerHideOnTouch(hideOnTouch);

        // Starts with the controller hidden; it appears through showController, toggleController,
        // or key and touch input.
        hideController();
        // Subclasses can return false from allowFocus to keep the view from taking focus, which it
        // needs in order to receive onKeyDown.
        if (allowFocus()) {

            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }

    }


    public void syncPlayerState() {
        if (player != null) {
            player.getPlaybackState();

        }
    }

    @Override
    public void onRelease() {
        // Dropping the released player unregisters the listeners, removes the render view and
        // hides the controller.
        setPlayer(null);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == 4) {
            syncPlayerState();
        } else if (playbackState == 5) {
            syncPlayerState();

        }
        // The progress indicator is asked to show in states 3 and 1 and to hide otherwise;
        // setLoadingVisible can still refuse.
        setLoadingVisible(playbackState == 3
                || playbackState == 1);
        // The screen is kept on in states 1, 3 and 4; setKeepScreenOn is called only when this
        // differs from the current flag.
        boolean isPlaying = playbackState == 4
                || playbackState == 1
                || playbackState == 3;
        if (isPlaying != getKeepScreenOn()) {
            setKeepScreenOn(isPlaying);
        }
        // Controller updates are skipped when controller use is off, but the loading and
        // keep-screen-on changes above still apply.
        if (!useController) {
            return;
        }
        if (controller != null) {
            controller.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onFullScreen() {
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onFullScreen();
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The toggle-play view follows the controller's visibility only while the progress
        // indicator is not visible, so the two don't show together.
        if (null != progressIndicator && progressIndicator.getVisibility() != View.VISIBLE && null != togglePlayView) {
            togglePlayView.setVisibility(visibility);
        }
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void onVideoSize(int width, int height, int sarNum, int sarDen) {
        // Stores the size first so that adjustVideoSize and any render view made later both see
        // it.
        videoWidth = width;
        videoHeight = height;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        adjustVideoSize();
    }
    private void adjustVideoSize() {
        // Nothing is applied until both dimensions are known.
        if (contentFrame == null || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        if (renderView != null) {
            renderView.setVideoSize(videoWidth, videoHeight);
            // The sample aspect ratio goes in as the surface size; TextureRenderView ignores
            // non-positive values.
            renderView.setSurfaceSize(sarNum, sarDen);
        }
        // Remeasures this view so the content frame and the render view pick up the new size.
        requestLayout();
    }

    public void onBufferingUpdate(int percent) {

    }

    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(Exception error) {

    }

    public void onRenderedFirstFrame() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onMuteChanged(boolean isMuted) {

    }

    @Override
    public void onUiStateChanged(int state) {
        // The play and pause buttons follow what the user last asked for.
        if (useController && controller != null) {
            controller.updatePausePlayVisibility();
        }
    }

    @Override
    public void onInfo(int what, int status) {
        // 10001 carries the new video rotation
        if (what == 10001) {
            setVideoRotation(status);
        }
    }

    protected boolean allowFocus() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no player, keys get the default FrameLayout handling.
        if (player == null) {
            return super.onKeyDown(keyCode, event);
        }

        // Volume keys unmute a muted player; the volume change itself is then left to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (player.isMuted()) {
                player.setMuted(false);
            }
        }

        boolean useDefault = false;
        // Back, volume, menu and call keys skip the media handling below and fall through to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL) {
            useDefault = true;
        }
        // Media keys act only while the player is in a playing state and a controller exists;
        // otherwise every key goes to super.
        if (player.isPlayingState() && !useDefault && controller != null) {
            // Play-pause and the headset hook both toggle playback: pausing shows the controller,
            // starting hides it, and the key is consumed.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                if (player.isPlaying()) {
                    player.pause();
                    controller.showDefault();
                } else {
                    player.start();
                    controller.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!player.isPlaying()) {
                    player.start();
                    controller.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if (player.isPlaying()) {
                    player.pause();
                    controller.showDefault();
                }
                return true;
            } else {
                // Any other key toggles the controller and is still passed on to super.
                toggleController();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches toggle the controller only when controller use, hide-on-touch and a player are
        // all present.
        if (!useController || !hideOnTouch || player == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            // Action 0 is MotionEvent.ACTION_DOWN, so each press toggles once; the event still
            // goes to super for normal click handling.
            case 0:
                toggleController();
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball motion consumes the event and refreshes the controller timeout, showing the
        // controller only when updateControllerTimeout decides to.
        if (!useController || player == null) {
            return false;
        }
        updateControllerTimeout(false);
        return true;
    }

    public void togglePlayback() {
        // Without a player, or in state -1, only the controller's own play-pause state is toggled.
        if (player == null || player.getPlaybackState() == -1) {
            if (controller != null) {
                controller.togglePlayPause();
            }
            return;
        }

        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void hideController() {
        if (controller != null) {
            controller.hide();
        }
    }

    /**
     * An unchanged ratio is ignored; a new one is stored for later render views and passed to the
     * current one.
     */
    public void setAspectRatio(int ratio) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            if (renderView != null) {
                renderView.setAspectRatio(ratio);
            }
        }
    }

    /**
     * Builds a render view for the mode and installs it through setRenderView; an unknown value
     * leaves the current view in place.
     */
    public void setRender(@RenderMode int renderType) {
        switch (renderType) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_SURFACE_VIEW:
                setRenderView(new SurfaceRenderView(getContext()));
                break;
            case RENDER_TEXTURE_VIEW:
                // A new texture view is primed with the player's size, sample aspect ratio and
                // aspect mode before it is installed.
                TextureRenderView renderView = new TextureRenderView(getContext());
                if (player != null) {
                    renderView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
                    renderView.setSurfaceSize(player.getVideoSarNum(), player.getVideoSarDen());
                    renderView.setAspectRatio(aspectRatio);
                }
                setRenderView(renderView);
                break;
            default:
                break;
        }
    }

    protected void setRenderView(IRenderView renderView) {

        // The old render view is detached from the player and removed from the content frame
        // before any new one goes in.
        if (null != this.renderView) {
            if (null != player) {
                player.detachRenderView(this.renderView);
            }
            View view = this.renderView.getView();
            this.renderView = null;
            contentFrame.removeView(view);
        }
        // A null argument only clears; setPlayer relies on this when a player is removed.
        if (renderView == null) {
            return;
        }
        this.renderView = renderView;
        this.renderView.setAspectRatio(aspectRatio);
        // The stored size and sample aspect ratio are applied only when positive, so a view
        // created before onVideoSize keeps its own defaults.
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (sarNum > 0 && sarDen > 0) {
            renderView.setSurfaceSize(sarNum, sarDen);
        }
        View renderViewView = this.renderView.getView();
        // Wrap-content, centred layout params let the render view take its own measured size
        // inside the frame.
        renderViewView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Index 0 places the video beneath the frame's other children.
        contentFrame.addView(renderViewView, 0);
        this.renderView.setVideoRotation(videoRotation);
    }

    public void setTogglePlayView(View togglePlayView) {
        this.togglePlayView = togglePlayView;
        if (null == togglePlayView) {
            return;
        }
        getResources();
    }

    public void setUseController(boolean useController) {
        // Returns when the flag already matches; otherwise the flag is set only if a controller
        // exists, and the controller is wired to playerControl or hidden and cut loose.
        if (this.useController == useController) {
            return;
        }
        this.useController = useController && controller != null;
        if (this.useController) {
            controller.setMediaPlayer(playerControl);
        } else if (controller != null) {
            controller.hide();
            controller.setMediaPlayer(null);
        }
    }

    public boolean isRenderAttached() {
        // True only when the player currently renders into this view's render view.
        return player != null && renderView != null && player.isCurrentRenderView(renderView);
    }

    public void setVideoRotation(int videoRotation) {
        if (this.videoRotation != videoRotation) {
            this.videoRotation = videoRotation;
            if (renderView != null) {
                renderView.setVideoRotation(videoRotation);
            }
        }
    }

    /**
     * Rebuilds the render view from renderMode, replacing any existing one, then gives it to the
     * player.
     */
    public void attachRenderView() {
        setRender(renderMode);
        if (player != null && renderView != null) {
            player.setRenderView(renderView);
        }
    }

    public void showController() {
        if (!useController) {
            return;
        }
        updateControllerTimeout(true);
    }

    public void toggleController() {
        if (!useController) {
            return;
        }
        // A hidden controller is shown; a showing one hides only when hide-on-touch is on.
        if (!controller.isShowing()) {
            updateControllerTimeout(true);
        } else if (hideOnTouch){
            controller.hide();
        }
    }

    public BasePlayer getPlayer() {
        return player;
    }

    public MediaPlayerController getController() {
        return controller;
    }
    protected boolean isLoadingAllowed() {
        return true;
    }

    /**
     * Returns early when asked to show an indicator that is already visible, or when
     * isLoadingAllowed returns false.
     */
    public void setLoadingVisible(boolean visible) {
        if (null == progressIndicator) {
            return;
        }
        if (progressIndicator.getVisibility() == VISIBLE && visible) {
            return;
        }
        if (!isLoadingAllowed()) {
            return;
        }
        // The indicator and the toggle-play view are exclusive: while loading the toggle view is
        // gone, and afterwards it comes back only if the controller is showing.
        if (visible) {
            progressIndicator.setVisibility(View.VISIBLE);
            if (null != togglePlayView) {
                togglePlayView.setVisibility(View.GONE);
            }
        } else {
            progressIndicator.setVisibility(View.GONE);
            if (null != togglePlayView) {
                if (null != controller && controller.isShowing()) {
                    togglePlayView.setVisibility(View.VISIBLE);
                } else {
                    togglePlayView.setVisibility(View.GONE);
                }
            }
        }

    }

    public ImageView getArtworkView() {
        return artworkView;
    }

    public MediaPlayerControl getPlayerControl() {
        return playerControl;
    }


    public void setControllerVisibilityListener(MediaPlayerController.Callback listener) {
        this.controllerVisibilityListener = listener;
    }

    /**
     * Replacing a player unregisters this view from the old one and removes the render view before
     * the new player is stored.
     */
    public void setPlayer(BasePlayer newPlayer) {
        if (this.player == newPlayer) {
            return;
        }
        if (this.player != null) {
            this.player.removeVideoListener(this);
            this.player.removeEventListener(this);
            setRenderView(null);
        }
        this.player = newPlayer;
        // Rewires the controller to playerControl, which reads the player field and so serves the
        // new player.
        if (useController) {
            controller.setMediaPlayer(playerControl);
        }
        if (newPlayer == null) {
            hideController();
        } else {
            newPlayer.addVideoListener(this);
            newPlayer.addEventListener(this);
            // A fresh render view is built for each new player.
            attachRenderView();
        }
    }

    public boolean getUseController() {
        return useController;
    }
    /**
     * Stored here for the touch and timeout logic, and also passed on to the controller.
     */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.hideOnTouch = controllerHideOnTouch;
        if (controller != null) {
            controller.setControllerHideOnTouch(hideOnTouch);
        }
    }

    /**
     * Adapter the controller calls; each method reads the outer player field at call time, so it
     * follows setPlayer and copes with a null player.
     */
    private final class MediaPlayerControlImpl implements MediaPlayerControl {

        @Override
        public BasePlayer getPlayer() {
            return player;
        }

        @Override
        public boolean isReleased() {
            // Having no player counts as released.
            return player == null || player.isReleased();
        }

        /**
         * The pause button also stands while an auto-playing video is still preparing or buffering.
         */
        @Override
        public boolean shouldShowPause() {
            return player != null && (player.isPlaying() || (player.isAutoPlay() && !player.isIdle()));
        }

        @Override
        public boolean isPrepared() {
            return player != null && player.isPlayingState();
        }

        @Override
        public boolean isCompleted() {
            // Having no player counts as completed, as does state 6.
            return null == player || player.getPlaybackState() == 6;
        }

        @Override
        public boolean canPause() {
            return canPause;
        }

        @Override
        public boolean canSeekBackward() {
            return canSeekBackward;
        }

        @Override
        public boolean canSeekForward() {
            return canSeekForward;
        }

        public boolean isPlayable() {
            return timeEnabled && player != null && player.isPlayingState();
        }

        @Override
        public int getBufferPercentage() {
            return player != null ? player.getBufferPercent() : 0;
        }

        @Override
        public long getCurrentPosition() {
            // The position is 0 and the duration is -1 unless isPlayable holds.
            return isPlayable() ? player.getCurrentPosition() : 0;
        }

        @Override
        public long getDuration() {
            return isPlayable() ? player.getDuration() : -1;
        }

        @Override
        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        @Override
        public void pause() {
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void seekTo(long timeMs) {
            if (player != null) {
                player.seekTo(timeMs);
            }
        }

        @Override
        public void start() {
            if (player != null) {
                player.start();
            }
        }
    }

    /**
     * Sets the controller's timeout and decides whether to show it.
     */
    private void updateControllerTimeout(boolean isNeedShow) {
        if (!useController) {
            return;
        }
        // Keep the controller up indefinitely unless it hides on touch while playing.
        boolean hidden = !hideOnTouch || player == null || !player.isPlaying();
        // True when the controller is already up with no timeout.
        boolean showing = controller.isShowing() && controller.getShowTimeoutMs() <= 0;
        // The timeout is 0 when the controller should stay up, and showTimeoutMs otherwise.
        controller.setShowTimeoutMs(hidden ? 0 : showTimeoutMs);
        // The controller is shown when the caller asks, when it should stay up, or when it is
        // already up with no timeout; for example, a trackball call while playing, with
        // hide-on-touch on and a timed controller showing, shows nothing.
        if (isNeedShow || hidden || showing) {
            controller.showDefault();
        }
    }
}
