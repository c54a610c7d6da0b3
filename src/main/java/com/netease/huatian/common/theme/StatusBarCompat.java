package com.netease.huatian.common.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar: its colour, a translucent status bar with the content drawn below it (and the
 * title bars padded by the bar's height), dark or light icons, full screen.
 * <p>
 * A translucent status bar exists from KitKat (API 19) on. In translucent mode a plain view with
 * id {@link #STATUS_BAR_VIEW_ID} of the status bar's height lies over the top of the window; its
 * colour is the status bar's colour.
 */
public final class StatusBarCompat {

    /** Id of the view that colours a translucent status bar. */
    public static final int STATUS_BAR_VIEW_ID = 0x7e0c0001;

    private static final int PADDED_TAG = 0x7e0c0002;

    private StatusBarCompat() {
    }

    /** Whether a translucent status bar can be had (API 19 and up). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int h = context.getResources().getDimensionPixelSize(id);
            if (h > 0) {
                return h;
            }
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
    }

    /** The app's default status bar: the theme's colorPrimaryDark (black without one). */
    public static void applyDefault(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        TypedValue value = new TypedValue();
        int attr = activity.getResources().getIdentifier("colorPrimaryDark", "attr", activity.getPackageName());
        int color = Color.BLACK;
        if (attr != 0 && activity.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        activity.getWindow().setStatusBarColor(color);
    }

    /** Status bar colour; in translucent mode the colour of the status bar view. */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        View bar = activity.getWindow().getDecorView().findViewById(STATUS_BAR_VIEW_ID);
        if (bar != null) {
            bar.setBackgroundColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        } else if (isSupported()) {
            setTranslucent(activity);
            statusBarView(activity).setBackgroundColor(color);
        }
    }

    /** A transparent status bar with the content laid out below it, from the window's top. */
    public static void setTranslucent(Activity activity) {
        if (activity == null || !isSupported()) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Translucent status bar, with {@code titleBar} (when given) padded below it. */
    public static void setTranslucent(Activity activity, View titleBar) {
        setTranslucent(activity);
        if (titleBar != null) {
            setStatusBarPadding(activity, titleBar);
        }
    }

    /**
     * Pads {@code view}'s top by the status bar's height (once), growing a fixed height by as much,
     * so its content sits below a translucent status bar.
     */
    public static void setStatusBarPadding(Activity activity, View view) {
        if (activity == null || view == null || !isSupported() || view.getTag(PADDED_TAG) != null) {
            return;
        }
        int h = getStatusBarHeight(activity);
        view.setTag(PADDED_TAG, Boolean.TRUE);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Dark status bar icons, for light status bars (API 23 and up). */
    public static void setDarkMode(Activity activity) {
        setLightStatusBarFlag(activity, true);
    }

    /** Light status bar icons, for dark status bars. */
    public static void setLightMode(Activity activity) {
        setLightStatusBarFlag(activity, false);
    }

    /** No status bar at all. */
    public static void setFullScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static void setLightStatusBarFlag(Activity activity, boolean on) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = on ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private static View statusBarView(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View bar = decor.findViewById(STATUS_BAR_VIEW_ID);
        if (bar == null) {
            bar = new View(activity);
            bar.setId(STATUS_BAR_VIEW_ID);
            decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        }
        return bar;
    }
}
