/*
 * Keeps one gesture's state across calls: ACTION_DOWN records the start point and clears the pull,
 * and ACTION_UP or ACTION_CANCEL ends it and clears it again. The caller sets the three public
 * fields and may leave any of them null. Without a listView, isAtTop is false, so a pull never
 * starts, but direction events still come.
 */
package com.netease.huatian.base.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Watches the touches on a list: tells the scroll direction of each drag, and, when the list is
 * at its top, the pull-down: its progress (0 to 100) while pulling, STATE_REFRESH when released
 * past the full distance, STATE_DONE when released short of it. It never takes the touches.
 */
public class BaseOnTouchListener implements View.OnTouchListener {

    /**
     * Negative so that they cannot be mistaken for the progress values 0 to 100, which reach the
     * same onStateChanged.
     */
    public static final int STATE_REFRESH = -1;
    public static final int STATE_DONE = -2;

    /**
     * A pull that reaches this distance counts as complete. It is turned into pixels by the screen
     * density, so at density 2 it is 160 px.
     */
    private static final int PULL_DISTANCE_DP = 80;
    /**
     * The finger must move more than this from the last reported point before a new direction is
     * reported.
     */
    private static final int DIRECTION_SLOP_DP = 8;

    public interface ScrollDirectionListener {
        /**
         * @param isDownScroll true when the list moves on to later items (the finger goes up)
         */
        void onScrollDirection(boolean isDownScroll);
    }

    public interface DownRefreshListener {
        void onStateChanged(int state);
    }

    public ListView listView;
    public DownRefreshListener downRefreshListener;
    public ScrollDirectionListener scrollDirectionListener;

    private float downY;
    private float lastDirectionY;
    private boolean pulling;
    private int progress;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Read on each event so that the dp constants can be compared with the event's pixel
        // coordinates.
        float density = v.getResources().getDisplayMetrics().density;
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastDirectionY = y;
                pulling = false;
                progress = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, at density 3 the slop is 24 px, so a 30 px move upward reports true
                // and makes that point the new reference. A 20 px move reports nothing.
                if (scrollDirectionListener != null && Math.abs(y - lastDirectionY) > DIRECTION_SLOP_DP * density) {
                    scrollDirectionListener.onScrollDirection(y < lastDirectionY);
                    lastDirectionY = y;
                }
                if (downRefreshListener != null) {
                    // The pull begins only when the finger is below its down point while the list
                    // shows its top. Once begun, it stays on for the gesture, and moving back
                    // above downY clamps progress to 0.
                    if (!pulling && y > downY && isAtTop()) {
                        pulling = true;
                    }
                    if (pulling) {
                        // For example, at density 2 the full distance is 160 px. A finger 80 px
                        // below downY gives 80 * 100 / 160 = 50, and anything past 160 px gives
                        // 100.
                        int newProgress = (int) Math.max(0, Math.min(100,
                                (y - downY) * 100 / (PULL_DISTANCE_DP * density)));
                        // Only a change is reported, so moves that round to the same percent stay
                        // silent.
                        if (newProgress != progress) {
                            progress = newProgress;
                            downRefreshListener.onStateChanged(progress);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && downRefreshListener != null) {
                    // A cancel never refreshes. A release refreshes only if progress had reached
                    // 100.
                    boolean refresh = event.getActionMasked() == MotionEvent.ACTION_UP && progress >= 100;
                    downRefreshListener.onStateChanged(refresh ? STATE_REFRESH : STATE_DONE);
                }
                pulling = false;
                progress = 0;
                break;
            default:
                break;
        }
        // Returning false leaves every event to the list, so it still scrolls while being watched.
        return false;
    }

    private boolean isAtTop() {
        if (listView == null) {
            return false;
        }
        // An empty list counts as being at its top.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // The first item must be showing and must not be scrolled above the top padding.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }
}
