/*
 * Draws a horizontal seek bar and turns touch, D-pad and accessibility input into scrub events.
 * The host feeds it duration, position and buffered position, and each setter recomputes pixel
 * rectangles in updateBounds. onDraw paints those rectangles as unplayed, buffered and played
 * segments topped by a round scrubber. onLayout fixes the touch-area and track rectangles that
 * this math depends on. While scrubbing, the scrubber follows the input instead of position, and
 * the OnScrubListener is told of start, move and stop with positions in milliseconds.
 */
package com.netease.huatian.media.player.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Formatter;
import java.util.Locale;

public class DefaultTimeBar extends View {

    interface OnScrubListener {

        /**
         * Called when scrubbing starts.
         *
         * @param position The position of the scrubber, in milliseconds.
         */
        void onScrubStart(long position);

        /**
         * Called when the scrubber is moved.
         *
         * @param position The position of the scrubber, in milliseconds.
         */
        void onScrubMove(long position);

        /**
         * Called when scrubbing ends.
         *
         * @param position The position of the scrubber, in milliseconds.
         * @param canceled Whether scrubbing was canceled.
         */
        void onScrubStop(long position, boolean canceled);
    }

    /**
     * The drawn track, inset from barBounds by scrubberPadding on each side so the scrubber circle
     * fits at both ends.
     */
    private final Rect progressBounds;
    private final Rect bufferedBounds;
    /**
     * Spans from the track's left edge to the current position; its right edge is the scrubber
     * centre, and its width maps back to time in getScrubberPosition.
     */
    private final Rect scrubberBounds;
    private final Paint playedPaint;
    private final Paint scrubberPaint;
    private final Paint bufferedPaint;
    private final Paint unplayedPaint;
    private final Paint markPaint;

    private final int scrubberSize;
    private final int scrubberDraggedSize;
    private final int scrubberPadding;
    private final int barHeight;
    private final int touchTargetHeight;
    private final int scrubberDisabledSize;
    /**
     * Touch area: full width minus padding, touchTargetHeight tall and vertically centred, so it
     * is taller than the drawn track.
     */
    private final Rect barBounds;
    private final Formatter formatter;
    private final StringBuilder formatBuilder;
    private final Runnable hideScrubberAction;

    /**
     * Negative, so a touch y below it means the finger is above the view's top by more than this
     * distance; drags there are slowed to a third.
     */
    private final int scrubberTouchSlop;

    private OnScrubListener listener;
    /**
     * Allocated on the first touch and reused for every later event.
     */
    private int[] screenLocation;
    private long[] markTimes;
    private long duration;
    /**
     * Only one of this and keyTimeIncrement is in effect; while keyTimeIncrement holds the unset
     * sentinel, a key step is duration divided by this count.
     */
    private int keyCountIncrement;
    private long keyTimeIncrement;
    private final int markWidth;
    /**
     * Time being scrubbed to; position is the time the host reports. updateBounds draws from
     * scrubPosition only while scrubbing.
     */
    private long scrubPosition;
    private long position;
    private long bufferedPosition;
    private int markCount;
    private boolean scrubbing;
    /**
     * Last x seen while the finger was in the normal zone; slowed moves are measured from it.
     */
    private int lastX;
    private android.graphics.Point touchPoint;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBounds = new Rect();
        bufferedBounds = new Rect();
        scrubberBounds = new Rect();
        barBounds = new Rect();
        playedPaint = new Paint();
        scrubberPaint = new Paint();
        bufferedPaint = new Paint();
        unplayedPaint = new Paint();
        markPaint = new Paint();

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // -50 dp converts to a negative pixel value; at density 2 it becomes (int)(-99.5) = -99.
        scrubberTouchSlop = dpToPx(displayMetrics, -50);
        barHeight = dpToPx(displayMetrics, 4);

        touchTargetHeight = dpToPx(displayMetrics, 26);
        markWidth = dpToPx(displayMetrics, 4);
        scrubberSize = dpToPx(displayMetrics, 12);
        scrubberDisabledSize = dpToPx(displayMetrics, 0);
        scrubberDraggedSize = dpToPx(displayMetrics, 16);

        // The scrubber uses the base color at full alpha, the buffered part alpha 0xCC and the
        // unplayed part alpha 0x33.
        playedPaint.setColor(-1);
        scrubberPaint.setColor(withFullAlpha(-1));
        bufferedPaint.setColor(withAlpha80(-1));
        unplayedPaint.setColor(withAlpha20(-1));
        markPaint.setColor(0xB2FFFF00);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Ends a key-driven scrub; onKeyDown reposts it after each step so scrubbing stops 1 s
        // after the last press.
        hideScrubberAction = new Runnable() {
            @Override
            public void run() {
                stopScrub(false);
            }
        };

        // Half of the largest scrubber diameter, rounded up; for sizes 0, 12 and 16 px it is (16 +
        // 1) / 2 = 8.
        scrubberPadding = (Math.max(scrubberDisabledSize, Math.max(scrubberSize, scrubberDraggedSize)) + 1) / 2;

        // -9223372036854775807L, one above Long.MIN_VALUE, marks a value as unset; because it is
        // negative, every duration <= 0 check also treats it as nothing to draw or scrub.
        duration = -9223372036854775807L;
        keyTimeIncrement = -9223372036854775807L;
        // By default a key press moves one twentieth of the duration, for example 5000 ms of a
        // 100000 ms track.
        keyCountIncrement = 20;

        setFocusable(true);
        if (Build.VERSION.SDK_INT >= 16) {
            enableImportantForAccessibility();
        }
    }

    /**
     * Clamps the value of {@code x} to be between {@code min} and {@code max}, inclusive.
     *
     * @param x   A value.
     * @param min The minimum. Must be less than or equal to {@code max}.
     * @param max The maximum. Must be greater than or equal to {@code min}.
     * @return The clamped value.
     */
    public static int clamp(int x, int min, int max) {
        return Math.max(min, Math.min(x, max));
    }

    /**
     * Clamps the value of {@code x} to be between {@code min} and {@code max}, inclusive.
     *
     * @param x   A value.
     * @param min The minimum. Must be less than or equal to {@code max}.
     * @param max The maximum. Must be greater than or equal to {@code min}.
     * @return The clamped value.
     */
    public static long clamp(long x, long min, long max) {
        return Math.max(min, Math.min(x, max));
    }

    private static int dpToPx(DisplayMetrics displayMetrics, int dps) {
        // Rounds to the nearest pixel for positive values; at density 3, 4 dp becomes (int)12.5 =
        // 12.
        return (int) (dps * displayMetrics.density + 0.5f);
    }

    private void drawScrubber(Canvas canvas) {
        if (duration <= 0L) {
            return;
        }
        // A scrub or focus uses the dragged size and an enabled bar the normal size; otherwise the
        // disabled size of 0 gives a zero radius.
        int outerSize = scrubbing || isFocused() ? scrubberDraggedSize : (isEnabled() ? scrubberSize : scrubberDisabledSize);
        int halfOuterSize = outerSize / 2;
        // The circle is centred on the played segment's right edge, kept within the track.
        int off = clamp(scrubberBounds.right,scrubberBounds.left, progressBounds.right);
        canvas.drawCircle(off, scrubberBounds.centerY(), halfOuterSize, scrubberPaint);
    }

    private void drawTimeBar(Canvas canvas) {

        int progressHeight = progressBounds.height();
        int top = progressBounds.centerY() - progressHeight / 2;
        int bottom = top + progressHeight;

        // Without a known duration the whole track is drawn as unplayed.
        if (duration <= 0L) {

            canvas.drawRect(progressBounds.left, top, progressBounds.right, bottom, unplayedPaint);
            return;
        }

        int bufferedLeft = bufferedBounds.left;
        int bufferedRight = bufferedBounds.right;
        // The unplayed part starts after both the buffered and played ends. Example: track 0–100,
        // buffered to 60, played to 30 gives played 0–30, buffered 30–60 and unplayed 60–100.
        int progressLeft = Math.max(Math.max(progressBounds.left, bufferedRight), scrubberBounds.right);

        if (progressLeft < progressBounds.right) {

            canvas.drawRect(progressLeft, top, progressBounds.right, bottom, unplayedPaint);
        }

        // Buffered is drawn only past the played part, so the two never overlap.
        bufferedLeft = Math.max(bufferedLeft, scrubberBounds.right);

        if (bufferedRight > bufferedLeft) {
            canvas.drawRect(bufferedLeft, top, bufferedRight, bottom, bufferedPaint);
        }
        if (scrubberBounds.width() > 0) {

            canvas.drawRect(scrubberBounds.left, top, scrubberBounds.right, bottom, playedPaint);
        }

        int halfMarkWidth = markWidth / 2;

        for (int i = 0; i < markCount; i++) {

            long markTime = clamp(markTimes[i], 0, duration);

            // Each mark is centred on its time and then kept inside the track. Example: width 200,
            // a mark at half the duration and markWidth 4 give an offset of 98.
            int markOffset = (int) (progressBounds.width() * markTime / duration) - halfMarkWidth;
            int markLeft = progressBounds.left + Math.min(progressBounds.width() - markWidth, Math.max(0, markOffset));
            canvas.drawRect(markLeft, top, markLeft + markWidth, bottom, markPaint);
        }
    }

    private long getPositionIncrement() {
        // A fixed time step wins when set; otherwise duration / keyCountIncrement, or 0 when
        // duration is unset.
        return keyTimeIncrement == -9223372036854775807L ? (duration == -9223372036854775807L ? 0L : duration / keyCountIncrement) : keyTimeIncrement;
    }

    private String getProgressText() {
        return formatTime(formatBuilder, formatter, position);
    }

    private long getScrubberPosition() {
        // Converts scrubber pixels back to milliseconds: 150 of 300 px on a 60000 ms track gives
        // 30000. It is 0 before layout or while duration is unset.
        return progressBounds.width() > 0 && duration != -9223372036854775807L ? scrubberBounds.width() * duration / progressBounds.width() : 0L;
    }

    public static String formatTime(final StringBuilder builder, final Formatter formatter,
                                    long timeMs) {
        // An unset time is shown as zero.
        if (timeMs == -9223372036854775807L) {
            timeMs = 0L;
        }
        // Rounds to the nearest second: 3723600 ms gives 3724 s, shown as 1:02:04, and 59500 ms
        // gives 60 s, shown as 01:00.
        long totalSeconds = (timeMs + 500L) / 1000L;
        long seconds = totalSeconds % 60L;
        long minutes = totalSeconds / 60L % 60L;
        long hours = totalSeconds / 3600L;
        // The formatter appends into builder, so builder is emptied before each format.
        builder.setLength(0);
        return hours > 0L ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private boolean isInBar(float x, float y) {
        return barBounds.contains((int) x, (int) y);
    }

    @TargetApi(16)
    private void enableImportantForAccessibility() {
        if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Only the right edge moves, and it is clamped to the track, so a drag past either end pins
     * the scrubber there.
     */
    private void updateScrubberPosition(float x) {
        scrubberBounds.right = clamp((int) x, progressBounds.left, progressBounds.right);
    }

    private android.graphics.Point getTouchPoint(MotionEvent event) {
        if (screenLocation == null) {
            screenLocation = new int[2];
            touchPoint = new android.graphics.Point();
        }
        getLocationOnScreen(screenLocation);

        //将全局触摸点换算为控件内的坐标
        touchPoint.set((int) event.getRawX() - screenLocation[0], (int) event.getRawY() - screenLocation[1]);
        return touchPoint;
    }

    /**
     * Starts from the scrubber's pixel-derived position and clamps to 0 through duration. It
     * returns false when clamping leaves the position unchanged at either end, so the key falls
     * through to super.
     */
    private boolean scrubBy(long offset) {
        if (duration <= 0L) {
            return false;
        }
        long currentPosition = getScrubberPosition();
        scrubPosition = clamp(currentPosition + offset, 0L, duration);

        if (scrubPosition == currentPosition) {
            return false;
        }
        if (!scrubbing) {
            startScrub();
        }

        if (listener != null) {
            listener.onScrubMove(scrubPosition);
        }

        updateBounds();
        return true;
    }

    /**
     * Stops parents from intercepting the drag. The listener receives the position from before any
     * move.
     */
    private void startScrub() {
        scrubbing = true;

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        if (listener != null) {
            listener.onScrubStart(getScrubberPosition());
        }
    }

    /**
     * Lets parents intercept again and reports the pixel-derived position. Bounds are not
     * recomputed, so the scrubber stays where it was dropped until the host sets a new position.
     */
    private void stopScrub(boolean cancel) {
        scrubbing = false;

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
        if (listener != null) {
            long position = getScrubberPosition();
            listener.onScrubStop(position, cancel);
        }
    }

    /**
     * Pixels are width * time / duration in long arithmetic and are capped at the track's right
     * edge; 45000 of 60000 ms on a 300 px track gives 225 px.
     */
    private void updateBounds() {
        bufferedBounds.set(progressBounds);
        scrubberBounds.set(progressBounds);

        long currentPosition = scrubbing ? scrubPosition : position;

        if (duration > 0L) {

            int bufferedPixelWidth = (int) (progressBounds.width() * bufferedPosition / duration);
            bufferedBounds.right = Math.min(progressBounds.left + bufferedPixelWidth, progressBounds.right);

            int scrubberPixelPosition = (int) (progressBounds.width() * currentPosition / duration);
            scrubberBounds.right = Math.min(progressBounds.left + scrubberPixelPosition, progressBounds.right);
        } else {
            bufferedBounds.right = progressBounds.left;
            scrubberBounds.right = progressBounds.left;
        }
        // Only the bar area is redrawn.
        invalidate(barBounds);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Saving and restoring keeps any canvas state changes made by the two draw passes from
        // leaking out.
        canvas.save();
        drawTimeBar(canvas);
        drawScrubber(canvas);
        canvas.restore();
    }

    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            // A selected event speaks the formatted position.
            event.getText().add(getProgressText());
        }
        event.setClassName(DefaultTimeBar.class.getName());
    }

    @TargetApi(21)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DefaultTimeBar.class.getCanonicalName());
        info.setContentDescription(getProgressText());
        // Scroll actions are offered only when a duration is known.
        if (duration <= 0L) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        } else if (Build.VERSION.SDK_INT >= 16) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right step by the increment. Centre and enter end an ongoing scrub at once and
        // consume the key, while other keys go to super.
        if (isEnabled()) {
            long increment = getPositionIncrement();
            boolean handled = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = scrubBy(-increment);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = scrubBy(increment);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (scrubbing) {
                        removeCallbacks(hideScrubberAction);
                        hideScrubberAction.run();
                        return true;
                    }
                    break;
            }
            if (handled) {
                // Each handled step pushes the hide action back to 1 s after this press.
                removeCallbacks(hideScrubberAction);
                postDelayed(hideScrubberAction, 1000L);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Centres the touch area vertically and the track inside it; for height 40, touch height
        // 26 and bar height 4 px, barY is 7 and progressY is 18.
        int barY = (bottom - top - touchTargetHeight) / 2;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // The right-padding variable is reused to hold the bar's right x coordinate.
        paddingRight = right - left - paddingRight;
        int progressY = barY + (touchTargetHeight - barHeight) / 2;
        barBounds.set(paddingLeft, barY, paddingRight, barY + touchTargetHeight);
        progressBounds.set(barBounds.left + scrubberPadding, progressY, barBounds.right - scrubberPadding, progressY + barHeight);
        updateBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int preferredHeight = touchTargetHeight;
        int measuredHeight;
        // The preferred height is the touch-area height; width always takes the spec size whatever
        // its mode.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            measuredHeight = preferredHeight;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = Math.min(preferredHeight, heightSize);
        }

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets a disabled bar, or one with no duration, pass touches on.
        if (!isEnabled() || duration <= 0L) {
            return false;
        }
        android.graphics.Point touchPosition = getTouchPoint(event);
        int x = touchPosition.x;
        int y = touchPosition.y;
        int action = event.getAction();
        // Action values: 0 is down, 1 up, 2 move and 3 cancel.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    if (scrubbing) {
                        int toMove = x;
                        // Above the slop line, movement counts only a third from lastX, so lastX
                        // 100 and x 160 give 120. lastX updates only in the normal zone, so slowed
                        // moves stay anchored where the finger left it.
                        if (y < scrubberTouchSlop) {
                            toMove = lastX + (x - lastX) / 3;
                        }else{
                            lastX = x;
                        }
                        updateScrubberPosition(toMove);
                        scrubPosition = getScrubberPosition();
                        if (listener != null) {
                            listener.onScrubMove(scrubPosition);
                        }
                        updateBounds();
                        invalidate();
                        return true;
                    }
                } else if (action != 3) {
                    return false;
                }
            }
            if (scrubbing) {
                // Only ACTION_CANCEL reports the stop as canceled; a normal up reports it as
                // completed.
                stopScrub(event.getAction() == MotionEvent.ACTION_CANCEL);
                return true;
            }
        } else if (isInBar(x, y)) {
            // onScrubStart is sent before the scrubber jumps to the finger, so it carries the old
            // position, and no onScrubMove follows for the jump.
            startScrub();
            updateScrubberPosition(x);
            scrubPosition = getScrubberPosition();
            updateBounds();
            invalidate();
            return true;
        }
        return false;
    }

    @TargetApi(16)
    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        // Each scroll action is a whole scrub, so the listener sees start, move and stop together.
        // The action is reported handled, with a selected event, even at an end where nothing
        // moved.
        if (super.performAccessibilityAction(action, args)) {
            return true;
        }
        if (duration <= 0L) {
            return false;
        }
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            if (scrubBy(-getPositionIncrement())) {
                stopScrub(false);
            }
        } else if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            return false;
        } else {
            if (scrubBy(getPositionIncrement())) {
                stopScrub(false);
            }
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        return true;
    }

    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        updateBounds();
    }

    public void setDuration(long duration) {
        this.duration = duration;

        // Only a reset to the unset sentinel cancels an active scrub; other durations keep it
        // going.
        if (scrubbing && duration == -9223372036854775807L) {
            stopScrub(true);
        }
        updateBounds();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the bar cancels an active scrub.
        if (scrubbing && !enabled) {
            stopScrub(true);
        }
    }

    public void setKeyCountIncrement(int count) {
        keyCountIncrement = count;
        // Each of these two setters unsets the other value, so only one kind of step is in effect.
        keyTimeIncrement = -9223372036854775807L;
    }

    public void setKeyTimeIncrement(long time) {
        keyCountIncrement = -1;
        keyTimeIncrement = time;
    }

    public void setListener(OnScrubListener listener) {
        this.listener = listener;
    }

    public void setPosition(long position) {
        this.position = position;
        // The content description follows the position, but while scrubbing the bar still draws
        // scrubPosition.
        setContentDescription(getProgressText());
        updateBounds();
    }

    private static int withAlpha80(int color) {
        // Keeps the RGB bits and sets alpha 0xCC, which is 204/255 or 80%.
        return color & 0xFFFFFF | 0xCC000000;
    }

    private static int withFullAlpha(int color) {
        // ORs in 0xFF000000, making the color fully opaque.
        return color | -16777216;
    }

    private static int withAlpha20(int color) {
        // Keeps the RGB bits and sets alpha 0x33, which is 51/255 or 20%.
        return (color & 0xFFFFFF) | 0x33000000;
    }

}
