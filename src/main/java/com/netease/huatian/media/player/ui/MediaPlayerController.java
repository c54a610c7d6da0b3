/*
 * A playback control overlay that inflates a layout of play, pause, full-screen, time-bar and
 * time-text views and drives them from an attached MediaPlayerControl. A Handler carries two
 * messages. A delayed message 1 hides the overlay when its timeout ends. Message 2 refreshes the
 * time bar and texts, and reschedules itself while the player is playing, the overlay is shown and
 * no scrub is in progress. show(int) makes the overlay visible, restarts the refresh loop and arms
 * or clears the hide timeout; hide() stops the refresh loop and sets the view GONE, and both
 * report the new visibility to the Callback. Touches, keys, scrubbing and player state changes all
 * route into show and hide.
 */
package com.netease.huatian.media.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.Formatter;
import java.util.Locale;

public class MediaPlayerController extends FrameLayout {

    private final Context context;

    private MediaPlayerControl mediaPlayer;

    /**
     * Records whether show() or hide() last took effect. It starts true so that the hide() in
     * onAttachedToWindow really sets the view GONE. isShowing() reads the view visibility instead
     * of this flag.
     */
    private boolean showing = true;

    private ImageView playBtn;

    private ImageView pauseBtn;

    private ImageView lockButton;

    ImageView fullScreenBtn;

    /**
     * True from onScrubStart to onScrubStop. While set, updateProgress returns 0 without touching
     * any view, so the time bar is not overwritten during a drag, and the refresh loop does not
     * reschedule.
     */
    private boolean scrubbing;

    /**
     * Used by every show(showTimeoutMs) call. A styled attribute in the constructor or
     * setShowTimeoutMs can override it.
     */
    private int showTimeoutMs = 2000;

    private TextView durationText;

    private TextView countDownText;

    private TextView currentTimeText;

    private DefaultTimeBar timeBar;

    private boolean controllerHideOnTouch = true;

    /**
     * Buffer behind formatter. formatTime clears it before each format, so each returned String
     * must be taken before the next call.
     */
    StringBuilder formatBuilder;

    Formatter formatter;

    private Callback visibilityListener;

    private boolean attachedToWindow;

    /**
     * Static, so it is shared by all instances through the two static accessors.
     */
    private static boolean switchVoiceMute;

    // Message 1 hides the controller, message 2 refreshes the progress.
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                hide();
                break;
            case 2:
                long pos = updateProgress();
                if (!scrubbing && showing && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    msg = obtainMessage(2);
                    // Aligns the next refresh to the next whole second of playback. At pos 4300 ms
                    // the delay is 1000 - 300 = 700 ms, so the shown seconds change as the
                    // position crosses 5000.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            }
        }
    };

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
        }
    };

    private final DefaultTimeBar.OnScrubListener scrubListener = new DefaultTimeBar.OnScrubListener() {
        @Override
        public void onScrubMove(long position) {
            if (currentTimeText != null) {
                currentTimeText.setText(formatTime(position));
            }
        }

        @Override
        public void onScrubStart(long position) {
            // Keeps the overlay up for 3600000 ms (one hour) while the user drags. Removing
            // message 2 stops the periodic refresh from fighting the scrub position.
            show(3600000);
            scrubbing = true;
            handler.removeMessages(2);
        }

        @Override
        public void onScrubStop(long position, boolean canceled) {
            if (mediaPlayer != null) {
                // The seek is issued before scrubbing is cleared and the refresh loop restarted,
                // so updateProgress can write to the views again once the seek is requested.
                mediaPlayer.seekTo(position);
            }
            scrubbing = false;
            show(showTimeoutMs);
            handler.sendEmptyMessage(2);
        }
    };

    public MediaPlayerController(Context context) {
        this(context, null);
    }

    public MediaPlayerController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        int layoutResId = R.layout.widget_media_controller;
        // Without attrs, the default layout and the 2000 ms timeout stay in force.
        if (null != attrs) {
            TypedArray a = context
                    .getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.MediaPlayerController, 0, 0);
            try {
                // Reads two indexed values, falling back to the current timeout and the default
                // layout. The finally block recycles the TypedArray even if a read throws.
                showTimeoutMs = a.getInt(6, showTimeoutMs);
                layoutResId = a.getResourceId(0, R.layout.widget_media_controller);
            } finally {
                a.recycle();
            }
        }

        // Inflates with this FrameLayout as parent, so the views found below are its children. An
        // id missing from a custom layout leaves its field null, and later uses check for null.
        LayoutInflater.from(context).inflate(layoutResId, this);
        initControllerView(this);
    }

    private void initControllerView(View v) {
        context.getResources();

        pauseBtn = (ImageView) v.findViewById(R.id.media_pause);
        if (pauseBtn != null) {
            pauseBtn.setOnClickListener(clickListener);
        }
        playBtn = (ImageView) v.findViewById(R.id.media_play);
        if (playBtn != null) {
            playBtn.setOnClickListener(clickListener);
        }

        fullScreenBtn = (ImageView) v.findViewById(R.id.media_fullscreen);
        timeBar = (DefaultTimeBar) v.findViewById(R.id.media_progress);
        if (timeBar != null) {
            timeBar.setListener(scrubListener);
        }

        durationText = (TextView) v.findViewById(R.id.media_duration);
        countDownText = (TextView) v.findViewById(R.id.media_count_down);
        currentTimeText = (TextView) v.findViewById(R.id.media_current_time);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public static boolean getSwitchVoiceMute() {
        return switchVoiceMute;
    }

    private void requestDefaultFocus() {
        // Focus goes to whichever button shouldShowPause says should be visible.
        boolean playing = mediaPlayer != null && mediaPlayer.shouldShowPause();
        if (!playing && playBtn != null) {
            playBtn.requestFocus();
        }
        else if (playing && pauseBtn != null) {
            pauseBtn.requestFocus();
        }
    }

    private void updatePlaybackButtons() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            // This method only ever disables controls. setEnabled enables them first and then
            // calls this, so a player without pause, or without both seek directions, keeps those
            // controls off.
            if (pauseBtn != null && !mediaPlayer.canPause()) {
                pauseBtn.setEnabled(false);
            }
            if (timeBar != null && !mediaPlayer.canSeekBackward() && !mediaPlayer.canSeekForward()) {
                timeBar.setEnabled(false);
            }
        }
        catch (IncompatibleClassChangeError ex) {
            // Implementations without the canPause/canSeek methods leave the controls enabled.
        }
    }

    private long updateProgress() {
        if (mediaPlayer == null || scrubbing) {
            return 0;
        }

        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        if (timeBar != null) {
            timeBar.setPosition(position);
            // Buffered position is the duration scaled by a percentage. For example, duration
            // 200000 ms at 45% gives 90000 ms. Multiplying before dividing keeps the long
            // arithmetic from truncating the percentage.
            timeBar.setBufferedPosition(duration * mediaPlayer.getBufferPercentage() / 100);
            timeBar.setDuration(duration);
        }
        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        if (countDownText != null) {
            // Remaining time, shown as duration minus position.
            countDownText.setText(formatTime(duration - position));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }
        return position;
    }

    public static void setSwitchVoiceMute(boolean switchVoiceMute) {
        MediaPlayerController.switchVoiceMute = switchVoiceMute;
    }

    private String formatTime(long timeMs) {
        // Example: 3725000 ms gives 3725 s, which is 1 hour, (3725 / 60) % 60 = 2 minutes and 5
        // seconds, so "1:02:05". 65000 ms has no hours and gives "01:05".
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // Formatter appends to formatBuilder, so the builder is cleared first to keep earlier
        // results out of the output.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void refresh() {
        // Called from onAttachedToWindow and setMediaPlayer. The play/pause update does nothing
        // until the view is attached.
        updatePausePlayVisibility();
        updateProgress();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press. Key-ups and auto-repeats of the handled
        // keys are consumed but otherwise ignored.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                if (pauseBtn != null) {
                    pauseBtn.requestFocus();
                }
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Volume and camera keys go to the default dispatch without showing the overlay.
            return super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu are always consumed. They hide the overlay only when
            // controllerHideOnTouch is set.
            if (controllerHideOnTouch && uniqueDown) {
                hide();
            }
            return true;
        }

        // Any other key shows the overlay with the default timeout, then dispatches normally.
        show(showTimeoutMs);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services see this view as a platform MediaController.
        return MediaController.class.getName();
    }

    public ImageView getFullScreenBtn() {
        return fullScreenBtn;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    public void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        else {
            mediaPlayer.start();
        }
    }

    public void hide() {
        // Only acts when showing. An IllegalArgumentException from the view calls is logged, and
        // showing is still set to false.
        if (showing) {
            try {
                handler.removeMessages(2);
                setVisibility(GONE);
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChanged(getVisibility());
                }
            }
            catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            showing = false;
        }
    }

    public boolean isShowing() {
        // Can differ from the showing field, because this reads the actual view visibility.
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        attachedToWindow = true;
        // Starts hidden on attach. The refresh runs after attachedToWindow is set, so
        // updatePausePlayVisibility no longer returns early.
        hide();
        refresh();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        // Clears both pending messages so no hide or refresh runs against a detached view.
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!controllerHideOnTouch) {
            // Returning false lets touches pass through the overlay when hiding on touch is turned
            // off.
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // ACTION_DOWN shows the overlay with no timeout, so it stays up while a finger is
            // down. ACTION_UP re-arms the default timeout, and ACTION_CANCEL hides the overlay at
            // once.
            show(0);
            break;
        case MotionEvent.ACTION_CANCEL:
            hide();
            break;
        case MotionEvent.ACTION_UP:
            show(showTimeoutMs);
            break;
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(showTimeoutMs);
        // Shows the overlay but returns false, so the trackball event is not consumed.
        return false;
    }

    // Playback state 4 hides the controller, state 5 shows it without timeout.
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (!controllerHideOnTouch) {
            return;
        }
        if (playbackState == 4) {
            hide();
            updatePausePlayVisibility();
        }
        else if (playbackState == 5) {
            show(0);
            updatePausePlayVisibility();
        }
    }

    public void notifyFullScreen() {
        if (visibilityListener != null) {
            visibilityListener.onFullScreen();
        }
    }

    public void setControllerHideOnTouch(boolean hideOnTouch) {
        controllerHideOnTouch = hideOnTouch;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseBtn != null) {
            pauseBtn.setEnabled(enabled);
        }
        if (playBtn != null) {
            playBtn.setEnabled(enabled);
        }
        if (timeBar != null) {
            timeBar.setEnabled(enabled);
        }
        updatePlaybackButtons();
        // The child controls are enabled or disabled before updatePlaybackButtons, so the player's
        // capabilities can still turn some of them off.
        super.setEnabled(enabled);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        refresh();
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        // Only later show calls use the new value. A hide message already posted keeps its old
        // delay.
        this.showTimeoutMs = showTimeoutMs;
    }

    public void setVisibilityListener(Callback listener) {
        visibilityListener = listener;
    }

    public void showDefault() {
        show(showTimeoutMs);
    }

    public void show(int timeoutMs) {
        // Setup, focus and the Callback run only on the transition from hidden to shown. Every
        // call, shown or not, restarts the refresh loop and resets the timeout.
        if (!showing) {
            updateProgress();
            if (pauseBtn != null) {
                pauseBtn.requestFocus();
            }
            if (lockButton != null) {
                updateFullScreenLayout();
            }
            updatePlaybackButtons();

            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(getVisibility());
            }
            showing = true;
        }
        handler.sendEmptyMessage(2);

        // A timeout of 0 keeps the overlay visible: the pending hide is removed and none is
        // posted. Otherwise the old hide is replaced. For example, show(2000) at time t followed
        // by show(2000) at t+1500 hides at t+3500.
        if (timeoutMs != 0) {
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, timeoutMs);
        }
        else {
            handler.removeMessages(1);
        }
    }

    public void updateFullScreenLayout() {

    }

    public void updatePausePlayVisibility() {
        if ( !attachedToWindow ) {
            return;
        }

        boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();

        boolean visFlag = false;
        if (playBtn != null) {
            // visFlag records whether the button about to be hidden holds focus. In that case
            // requestDefaultFocus moves focus to the button that shouldShowPause selects.
            boolean tmpvisFlag = isPlaying && playBtn.isFocused();

            playBtn.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            visFlag |= tmpvisFlag;
        }
        if (pauseBtn != null) {
            boolean tmpVisFlag = !isPlaying && pauseBtn.isFocused();

            pauseBtn.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            visFlag |= tmpVisFlag;
        }
        if (visFlag) {
            requestDefaultFocus();
        }
    }

    /**
     * show and hide call onVisibilityChanged with the view's resulting visibility.
     * notifyFullScreen calls onFullScreen.
     */
    public interface Callback {

        void onVisibilityChanged(int visibility);

        void onFullScreen();
    }

}
