/*
 * Keeps one float window for the process in static state. init registers the shared FloatLifecycle
 * with the Application once. with makes a Builder on the application context, and its build
 * creates the IFloatWindowImpl that get then returns. dismiss removes the window, forgets it and
 * clears the lifecycle's observers, so that a later build can start fresh.
 */
package com.netease.mobidroid.floatwindow;

import android.animation.TimeInterpolator;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * The tracker's float window (the A/B test button): built once with a Builder, then reached with
 * get().
 */
public class FloatWindow {
    private static final FloatLifecycle LIFECYCLE = new FloatLifecycle();
    private static IFloatWindow window;
    private static boolean registered;

    /**
     * Starts following the app's activities; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        // Registration is skipped when the application context isn't an Application; registered
        // then stays false, so a later call tries again.
        if (!registered && context.getApplicationContext() instanceof Application) {
            LIFECYCLE.register((Application) context.getApplicationContext());
            registered = true;
        }
    }

    static FloatLifecycle lifecycle() {
        return LIFECYCLE;
    }

    public static IFloatWindow get() {
        return window;
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static void dismiss() {
        if (window != null) {
            window.dismiss();
            // Clearing the field lets a new Builder build again; while it is set, build refuses.
            window = null;
            LIFECYCLE.clear();
        }
    }

    public static class Builder {
        Context context;
        View view;
        /**
         * -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the size follows the content
         * unless set.
         */
        int width = -2;
        int height = -2;
        int gravity = Gravity.TOP | Gravity.START;
        int xOffset;
        int yOffset;
        int moveType = 2;
        int slideLeftMargin;
        int slideRightMargin;
        long duration = 300;
        TimeInterpolator interpolator;
        boolean filterShow = true;
        Class[] filterActivities;
        boolean desktopShow;
        boolean showOnBuild = true;
        PermissionListener permissionListener;
        ViewStateListener viewStateListener;
        /**
         * All builders share the one static lifecycle.
         */
        FloatLifecycle lifecycle = LIFECYCLE;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * x as a share of the screen's width (screenType 0) or height (1).
         */
        public Builder setX(int screenType, float ratio) {
            // Screen size is read when this is called. Example: width 1080, screenType 0 and ratio
            // 0.25 give 270; the int cast drops any fraction.
            xOffset = (int) ((screenType == 0 ? Util.getScreenWidth(context) : Util.getScreenHeight(context)) * ratio);
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            // Same as setX, but for the y offset, with the same screenType choice.
            yOffset = (int) ((screenType == 0 ? Util.getScreenWidth(context) : Util.getScreenHeight(context)) * ratio);
            return this;
        }

        /**
         * @param moveType 0 fixed (may be a toast), 1 fixed, 2 free, 3 slides to the nearer edge,
         *                 4 springs back
         */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /**
         * @param show true: show only on the given activities; false: on all others
         */
        public Builder setFilter(boolean show, Class... activities) {
            // Varargs: calling with no classes stores an empty array, not null.
            this.filterShow = show;
            this.filterActivities = activities;
            return this;
        }

        public Builder setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public Builder setShowOnBuild(boolean showOnBuild) {
            this.showOnBuild = showOnBuild;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        public void build() {
            // A second build while a window exists logs and returns, keeping the first window and
            // ignoring this builder.
            if (window != null) {
                LogUtil.error("FloatWindow has been built already");
                return;
            }
            // Checked before construction so that no window is stored without a view.
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            window = new IFloatWindowImpl(this);
            // With showOnBuild false the window stays hidden until get().show() is called.
            if (showOnBuild) {
                window.show();
            }
        }
    }
}
