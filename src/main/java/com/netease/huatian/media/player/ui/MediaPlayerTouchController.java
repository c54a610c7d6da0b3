/*
 * A transparent touch layer that turns raw touches into gestures and reports them to a Controller.
 * Taps are counted and settled, after the double-tap timeout, into a single or double tap. A move
 * past the system touch slop becomes a scroll, and its direction is fixed by the larger axis on
 * that first move. Vertical scrolls change window brightness when the touch started on the left
 * half of the stored width and music volume otherwise. Horizontal scrolls report seek progress as
 * a fraction of the view width. Each ACTION_DOWN resets the gesture flags and the down coordinates
 * that later MOVE and UP events read.
 */
package com.netease.huatian.media.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class MediaPlayerTouchController extends View implements View.OnTouchListener {

    /**
     * Vertical pixels a scroll must exceed before volume or brightness starts changing. It is
     * separate from touchSlop, which only decides that a scroll has begun.
     */
    private final static int SLOP = 80;

    protected AudioManager audioManager;

    private Activity activity;

    private float downX;

    private float downY;

    private float rawDownX;

    private float rawDownY;

    private boolean gestureScrolling;

    private boolean windowDragging;

    /**
     * 1 means vertical and 2 means horizontal. The value is set once per gesture, on the move that
     * first passes touchSlop.
     */
    private int scrollDirection;

    private int touchSlop;

    /**
     * Screen pixel size from display metrics. It serves as the divisor for volume and brightness
     * deltas and as the basis of the left/right split; setFullscreen swaps it.
     */
    protected int width;

    protected int height;

    protected int portraitWidth;

    protected int portraitHeight;

    protected boolean dragEnabled = false;


    WindowManager.LayoutParams layoutParams;


    /**
     * Taps counted since the last settled tap check. CheckForDoubleClick resets it.
     */
    private int clickCount = 0;

    private CheckForDoubleClick doubleClickCheck;



    private CheckForLongPress longPressCheck;

    private boolean longPressTriggered;

    private final class CheckForDoubleClick implements Runnable {

        @Override
        public void run() {
            // Runs once taps stop arriving for the double-tap timeout. Two or more counted taps
            // report one double tap, one tap reports a single tap, and the count is reset either
            // way.
            if (clickCount >= 2) {
                notifyDoubleTap();
            }
            else {
                notifySingleTap();
            }
            clickCount = 0;
        }
    }

    private final class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (dragEnabled) {
                windowDragging = true;
                longPressTriggered = true;
            }
        }
    }

    private Controller controller;

    private boolean enableDragGesture = false;

    private boolean enableController = true;

    public MediaPlayerTouchController(Context context) {
        this(context, null);
    }

    public MediaPlayerTouchController(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    public void applyWindowParams(WindowManager.LayoutParams params) {
        // Needs the context chain to reach an Activity, because getActivity returns null
        // otherwise.
        getActivity(getContext()).getWindow().setAttributes(params);
    }

    private boolean canDragWindow() {
        return false;
    }

    private boolean canSeek() {
        return false;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    private int brightnessMax = 0;

    private int getBrightnessMax() {
        // A value of 0 means not yet resolved. Once set, the value is cached for the life of the
        // view.
        if (brightnessMax != 0) {
            return brightnessMax;
        }
        try {
            // Looks up the platform's maximum brightness integer by resource name. A missing
            // resource or any exception leaves 0, which falls back to 255.
            Resources system = Resources.getSystem();
            int resourceId = system
                    .getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (resourceId != 0) {
                brightnessMax = system.getInteger(resourceId);
            }
        }
        catch (Exception ex) {
        }
        if (brightnessMax == 0) {
            brightnessMax = 255;
        }

        return brightnessMax;
    }

    protected int originalVolume;

    protected float originalBrightness;

    protected boolean volumeChanging;

    protected boolean brightnessChanging;

    private void adjustVolumeOrBrightness(float disY) {
        // The mode is chosen once per gesture, on the first call where the vertical distance
        // exceeds SLOP. downX decides the mode, and the starting value is captured then, so later
        // moves are applied relative to it.
        if (!volumeChanging && !brightnessChanging && Math.abs(disY) > SLOP) {
            if (downX < width * 0.5f) {
                // adjust brightness
                brightnessChanging = true;
                WindowManager.LayoutParams attributes = getWindowManagerLayoutParams();
                float screenBrightness = attributes.screenBrightness;
                // A negative window brightness means the window follows the system setting, so the
                // system value is read as the absolute start. Otherwise the window fraction is
                // scaled, for example 0.5 * 255 = 127.5.
                if (screenBrightness < 0) {
                    try {
                        originalBrightness = Settings.System.getInt(getContext()
                                .getContentResolver(), "screen_brightness");
                    }
                    catch (Settings.SettingNotFoundException e) {
                    }
                }
                else {
                    originalBrightness = screenBrightness * getBrightnessMax();
                }
            }
            else {
                // adjust volume
                volumeChanging = true;

                try {
                    originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                catch (Exception ignored) {
                }
            }
        }
        if (volumeChanging) {
            // Negated so that dragging up, which is negative disY, raises the volume. Example:
            // height 1920, max volume 15 and disY -384 give 384 * 15 / 1920 = 3 steps above
            // originalVolume.
            disY = -disY;

            try {
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int steamVolume = (int) (disY * 1.0f * streamMaxVolume / height);
                int currentVolume = originalVolume + steamVolume;
                // A flags value of 0 asks AudioManager for no volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                // The first argument restores the original signed distance. The percentage adds
                // the start and the drag: a start of 6 of 15 gives 40, plus 384 * 100 / 1920 = 20,
                // for 60.
                notifyVolume(-disY, (int) ((originalVolume * 100 / streamMaxVolume) + (disY * 1.0f * 100 / height)));
            }
            catch (Exception ignored) {

            }
        }
        if (brightnessChanging) {
            disY = -disY;
            // Same negation as for volume. With height 1920 and max 255, dragging up 384 px adds
            // 51 units.
            int brightness = (int) (disY * 1.0f * getBrightnessMax() / height);

            WindowManager.LayoutParams params = getWindowManagerLayoutParams();
            // The result is clamped to a fraction of the maximum, with a floor of 0.01 instead of
            // 0. Example: 127.5 + 51 = 178.5, and 178.5 / 255 = 0.7.
            if ((originalBrightness + brightness) / getBrightnessMax() >= 1) {
                params.screenBrightness = 1;
            }
            else if ((originalBrightness + brightness) / getBrightnessMax() <= 0) {
                params.screenBrightness = 0.01f;
            }
            else {
                params.screenBrightness = (originalBrightness + brightness) / getBrightnessMax();
            }

            applyWindowParams(params);
            // Reports the start percentage plus the drag percentage, for example 50 + 20 = 70.
            notifyBrightness((int) ((originalBrightness * 100 / getBrightnessMax()) + (disY * 1.0f * 100 / height)));
        }
    }

    private void handleTap() {
        // The check object is created lazily. Each later tap removes the pending check and reposts
        // it, so the timeout counts from the last tap.
        if (doubleClickCheck == null) {
            doubleClickCheck = new CheckForDoubleClick();
        }
        else {
            removeCallbacks(doubleClickCheck);
        }
        clickCount++;
        postDelayed(doubleClickCheck, ViewConfiguration.getDoubleTapTimeout());
    }

    private void moveWindow(int disX, int disY) {
        onSetup();

        if (layoutParams != null) {
            if ((disX) != -1) {
                layoutParams.x += (disX);
            }

            if ((disY) != -1) {
                layoutParams.y += (disY);
            }
        }
    }

    private void onSetup() {

    }

    public void notifyBrightness(int percentProgress) {
        if (controller != null) {
            controller.onBrightnessChanged(percentProgress);
        }
    }

    public void notifyVerticalEnd() {
        if (controller != null) {
            controller.onVerticalScrollEnd();
        }
    }

    public void notifyHorizontalEnd(float percent) {
        if (controller != null) {
            controller.onHorizontalScrollEnd(percent);
        }
    }

    public void notifyVerticalStart() {
        if (controller != null) {
            controller.onVerticalScrollStart();
        }
    }

    private void scheduleLongPress() {
        if ( !(dragEnabled && canSeek())) {
            return;
        }
        longPressTriggered = false;
        if (longPressCheck == null) {
            longPressCheck = new CheckForLongPress();
        }
        postDelayed(longPressCheck, ViewConfiguration.getLongPressTimeout());
    }

    public WindowManager.LayoutParams getWindowManagerLayoutParams() {
        // Returns the Activity window's current attributes object, which the brightness code edits
        // and writes back.
        return getActivity(getContext()).getWindow().getAttributes();
    }

    public Activity getActivity(Context context) {
        // The Activity is cached after the first successful lookup. Only the support
        // ContextThemeWrapper is unwrapped, recursively; any other context type yields null.
        if (activity != null) {
            return activity;
        }
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
            return activity;
        }
        else if (context instanceof ContextThemeWrapper) {
            return getActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        else {
            return null;
        }
    }

    private void notifyDoubleTap() {
        if (controller != null) {
            controller.onDoubleTap();
        }
    }

    private void notifySingleTap() {
        if (controller != null) {
            controller.onSingleTap();
        }

    }

    public void notifySeekProgress(float percent) {
        if (controller != null) {
            controller.onSeekProgress(percent);
        }
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        if (longPressCheck != null) {
            removeCallbacks(longPressCheck);
        }
    }

    public void notifyVolume(float percent, int percentProgress) {
        if (controller != null) {
            controller.onVolumeChanged(percent, percentProgress);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Delegates so this view can also serve as the touch listener of another view.
        return onTouchEvent(event);
    }

    private void seekByScroll(float disX) {
        // The fraction uses the view's own width. For example, disX 270 on a 1080 px view gives
        // 0.25, and a leftward drag gives a negative value.
        notifySeekProgress(disX / getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action drops the pointer-index bits, so multi-touch events map to their base
        // action.
        switch (MotionEventCompat.getActionMasked(event)) {
        case MotionEvent.ACTION_DOWN:
            gestureScrolling = false;
            windowDragging = false;

            volumeChanging = false;
            brightnessChanging = false;

            downX = event.getX();
            downY = event.getY();
            rawDownX = event.getRawX();
            rawDownY = event.getRawY();
            scheduleLongPress();
            break;
        case MotionEvent.ACTION_MOVE:
            float moveX = event.getX();
            float moveY = event.getY();
            float disX = moveX - downX;
            float disY = moveY - downY;
            float xScroll = Math.abs(disX);
            float yScroll = Math.abs(disY);
            // touchSlop from ViewConfiguration decides when movement becomes a gesture. The larger
            // axis then fixes the direction, so 30 px across and 50 px down gives vertical.
            if (xScroll > touchSlop || yScroll > touchSlop) {
                if ( !gestureScrolling && !windowDragging) {
                    cancelLongPress();
                    if (canDragWindow()) {
                        windowDragging = true;
                    }
                    else {
                        gestureScrolling = true;
                    }

                    if (yScroll > xScroll)
                        scrollDirection = 1;
                    else
                        scrollDirection = 2;
                }
            }
            // Scroll callbacks need both flags. With either flag off, a scroll is still flagged
            // but the move falls through and returns false.
            if (gestureScrolling && enableController && enableDragGesture) {
                if (scrollDirection == 1) {
                    // disY and disX are measured from the down point, so each call gets the total
                    // distance since ACTION_DOWN, not the step since the last move.
                    adjustVolumeOrBrightness(disY);
                }
                else {
                    seekByScroll(disX);
                }
            }
            else if (windowDragging) {
                float tempX = event.getRawX();
                float tempY = event.getRawY();
                float dx = tempX - rawDownX;
                float dy = tempY - rawDownY;
                rawDownX = tempX;
                rawDownY = tempY;
                moveWindow((int) (dx), (int) (dy));
            }
            else {
                return false;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if ( !longPressTriggered) {
                cancelLongPress();
            }
            if (gestureScrolling && enableController && enableDragGesture) {
                gestureScrolling = false;
                if (scrollDirection == 1) {
                    // A vertical gesture reports start and end back to back at release.
                    notifyVerticalStart();
                    notifyVerticalEnd();
                }
                else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    disX = event.getX() - downX;
                    notifyHorizontalEnd(disX / getWidth());
                }
            }
            else if (windowDragging) {
                windowDragging = false;
            }
            else if (gestureScrolling) {
                gestureScrolling = false;
            }
            else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                handleTap();
            }
            return false;
        default:
            // Other actions, such as extra pointers, are consumed without effect.
            return true;
        }

        return true;
    }

    public void initScreenSize(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        // Both the current and the portrait sizes start from display metrics at construction.
        width = portraitWidth = context.getResources().getDisplayMetrics().widthPixels;
        height = portraitHeight = context.getResources().getDisplayMetrics().heightPixels;

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setEnableController(boolean enableController) {
        this.enableController = enableController;
    }

    public void setEnableDragGesture(boolean enableDragGesture) {
        this.enableDragGesture = enableDragGesture;
    }

    public void setFullscreen(boolean addFullscreenView) {
        // true swaps the two dimensions, so 1080x1920 becomes width 1920 and height 1080. That
        // moves the left/right split and changes the divisor for volume and brightness.
        if (addFullscreenView) {
            width = portraitHeight;
            height = portraitWidth;
        }
        else {
            width = portraitWidth;
            height = portraitHeight;
        }
    }

    /**
     * Each callback is optional to set, because every notify method checks that the controller is
     * not null first.
     */
    public interface Controller {

        void onSingleTap();

        void onVerticalScrollEnd();

        void onVerticalScrollStart();

        void onSeekProgress(float percent);

        void onBrightnessChanged(int percentProgress);

        void onDoubleTap();

        void onVolumeChanged(float percent, int percentProgress);

        void onHorizontalScrollEnd(float percent);

    }

}
