/*
 * Keeps float windows by tag in a static map. The Builder collects the view, position, size and
 * filter, and build stores a FloatWindowImpl that subscribes to FloatLifecycle. Once shown, a
 * window adds its view as a child window of the top activity. On each activity change it removes
 * the view from the old activity and adds it to the new one when the filter accepts it. destroy
 * hides a window, unsubscribes it and drops its tag.
 */
package com.netease.music.ifloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.music.ifloat.filter.IFloatFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the float windows by tag. A window lives in the window of the top activity and follows
 * the user from activity to activity while its filter accepts them.
 */
public class FloatManager {
    private static final Map<String, FloatWindowImpl> windows = new HashMap<>();

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static IFloatWindow getWindow(String tag) {
        return windows.get(tag);
    }

    public static void destroy(String tag) {
        FloatWindowImpl window = windows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static void destroy() {
        // Copies the keys because destroy(tag) removes entries from the map during the loop.
        for (String tag : new java.util.ArrayList<>(windows.keySet())) {
            destroy(tag);
        }
    }

    public static class Builder {
        final Context context;
        View view;
        /**
         * Builders without setTag share this tag, so only the first of them is kept.
         */
        String tag = "default_float_window_tag";
        int xType;
        float xRatio;
        int yType;
        float yRatio;
        int gravity;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean draggable;
        IFloatFilter filter;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * x as a share of the screen's width (screenType 0) or height (1).
         */
        public Builder setPosition(int screenType, float ratio) {
            this.xType = screenType;
            this.xRatio = ratio;
            return this;
        }

        /**
         * y as a share of the screen's width (screenType 0) or height (1).
         */
        public Builder setOffset(int screenType, float ratio) {
            this.yType = screenType;
            this.yRatio = ratio;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The window's height and width, and whether the user may drag it.
         */
        public Builder setSizeAndDraggable(int height, int width, boolean draggable) {
            // Takes height before width.
            this.width = width;
            this.height = height;
            this.draggable = draggable;
            return this;
        }

        public Builder setFilter(IFloatFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Registers the window under its tag; a window already under that tag is kept.
         */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            // A duplicate tag is ignored, the new view included, until destroy frees the tag.
            if (!windows.containsKey(tag)) {
                windows.put(tag, new FloatWindowImpl(this));
            }
        }
    }

    static class FloatWindowImpl implements IFloatWindow, FloatLifecycle.OnActivityChangedListener {
        private final Builder builder;
        private boolean showing;
        private Activity host;

        FloatWindowImpl(Builder builder) {
            this.builder = builder;
            // Subscribed from the start; onActivityChanged ignores changes while the window isn't
            // showing.
            FloatLifecycle.addActivityChangedListener(this);
        }

        @Override
        public void show() {
            showing = true;
            attach(FloatLifecycle.getTopActivity());
        }

        @Override
        public void hide() {
            showing = false;
            detach();
        }

        @Override
        public boolean isShowing() {
            // Showing with no host means there was no top activity, the filter refused it, or the
            // add failed.
            return showing && host != null;
        }

        @Override
        public View getView() {
            return builder.view;
        }

        @Override
        public void onActivityChanged(Activity top) {
            if (showing) {
                attach(top);
            }
        }

        void dismiss() {
            hide();
            // After this the window no longer follows activities; destroy also drops it from the
            // map.
            FloatLifecycle.removeActivityChangedListener(this);
        }

        private void attach(Activity activity) {
            // The same host means nothing to do, so repeated show calls add the view once; a null
            // activity with no host also stops here.
            if (activity == host) {
                return;
            }
            // Removed before the filter check, so moving to a refused activity takes the view off
            // the previous one.
            detach();
            if (activity == null || (builder.filter != null && !builder.filter.accept(activity))) {
                return;
            }
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(builder.width, builder.height,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Gravity 0 becomes START|TOP, and a gravity with no vertical part gets TOP added (END
            // becomes END|TOP), so y counts from the top.
            lp.gravity = builder.gravity == 0 ? Gravity.START | Gravity.TOP
                    : (builder.gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? builder.gravity | Gravity.TOP : builder.gravity;
            // Example: widthPixels 1080, xType 0 and xRatio 0.25 give an x of 270, using the
            // current activity's metrics.
            lp.x = (int) ((builder.xType == 0 ? metrics.widthPixels : metrics.heightPixels) * builder.xRatio);
            lp.y = (int) ((builder.yType == 0 ? metrics.widthPixels : metrics.heightPixels) * builder.yRatio);
            // The decor view's token makes this a child of the activity's window; if the token
            // isn't there yet, addView throws and the window stays without a host.
            lp.token = activity.getWindow().getDecorView().getWindowToken();
            try {
                activity.getWindowManager().addView(builder.view, lp);
                host = activity;
            } catch (RuntimeException e) {
                host = null;
            }
        }

        private void detach() {
            if (host != null) {
                try {
                    // Removed at once so the same view can be added to the next activity right
                    // after; a failure, such as the old window already being gone, is ignored.
                    host.getWindowManager().removeViewImmediate(builder.view);
                } catch (RuntimeException ignored) {
                }
                host = null;
            }
        }
    }
}
