/*
 * Shows toasts built from the custom_toast layout, whose root is cast to a TextView, through the
 * project's Toast wrapper. Most entry points are aliases that funnel into four throttled methods.
 * Their throttling state is static and shared, notably a single lastShowTime, so a different
 * message shown in between also moves the window. The immediate and plain long variants skip
 * throttling, and the post methods hand the call to the UI thread before reaching a throttled
 * method.
 */
package com.netease.huatian.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.base.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.custom.toast.Toast;

import java.util.Calendar;

public class CustomToast {

    private static final String TAG = CustomToast.class.getName();
    /**
     * Window in milliseconds within which a repeat of the same short toast is suppressed.
     */
    private static final int THROTTLE_TIME_SHORT = 2000;
    /**
     * The same window for long toasts, measured against the same shared lastShowTime.
     */
    private static final int THROTTLE_TIME_LONG = 5000;
    private static int lastShortResId;
    private static int lastLongResId;
    private static String lastShortText;
    private static String lastLongText;
    /**
     * Time of the last throttled show attempt of either kind; in the short variants it moves even
     * when nothing is shown.
     */
    private static long lastShowTime;
    private static long currentTime;

    /**
     * Uses the application context, so the caller needs none.
     */
    public final static Toast showShortToast(int id) {
        return showThrottledShortToast(AppUtil.getApplication(), id);
    }

    public static Toast showThrottledShortToast(Context context, int id) {
        // Example: id 5 shown at 0 ms and requested again at 1500 ms gives 1500 < 2000, so null is
        // returned; at 2100 ms it shows. If a text toast ran at 1000 ms, the 2100 ms request is
        // measured from 1000 and suppressed, because lastShowTime is shared while lastShortResId
        // still holds 5.
        currentTime = Calendar.getInstance().getTimeInMillis();
        if (lastShortResId == id) {
            if (currentTime - lastShowTime < THROTTLE_TIME_SHORT) {
                return null;
            }
        }
        // The time is recorded before the null-context check, so a call without a context still
        // restarts the window.
        lastShowTime = currentTime;
        if (context == null) {
            return null;
        }
        try {
            Toast toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.custom_toast, null);
            TextView mText = (TextView) view;
            mText.setText(id);
            toast.setView(view);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
            // The id is remembered only after the view has been built and filled without throwing.
            lastShortResId = id;
            toast.show();
            return toast;
        } catch (Exception e) {
            // Any failure while inflating or showing is logged and reported as null instead of
            // propagating.
            L.error(TAG, "method->showToast,exception: " + e);
        }
        return null;
    }

    public static Toast showThrottledShortText(Context context, String text) {
        currentTime = Calendar.getInstance().getTimeInMillis();
        // Texts are compared by content with TextUtils.equals, which treats two nulls as equal.
        if (TextUtils.equals(CustomToast.lastShortText, text)) {
            if (currentTime - lastShowTime < THROTTLE_TIME_SHORT) {
                return null;
            }
        }
        lastShowTime = currentTime;
        if (context == null) {
            return null;
        }
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.custom_toast, null);
        TextView mText = (TextView) view;
        mText.setText(text);
        toast.setView(view);
        toast.setDuration(android.widget.Toast.LENGTH_SHORT);

        // Empty text is neither shown nor remembered, yet the toast is returned and lastShowTime
        // has already moved.
        if (!TextUtils.isEmpty(text)) {
            lastShortText = text;
            toast.show();
        }

        return toast;
    }

    public static Toast showShortText(String text) {
       return showThrottledShortText(AppUtil.getApplication(), text);
    }

    /**
     * The show, showError, showRes, showWithAppContext, showText and showToast overloads below
     * only forward; the result depends on whether an int resource id or a String is passed and
     * whether a context is given.
     */
    public static Toast show(int id) {
        return showShortToast(id);
    }

    public static Toast show(String text) {
        return showShortText(text);
    }

    public static Toast show(Context context, int id) {
        return showThrottledShortToast(context, id);
    }

    public static Toast showError(Context context, int id) {
        return showThrottledShortToast(context, id);
    }

    public static Toast showRes(Context context, int id) {
        return showThrottledShortToast(context, id);
    }

    public static Toast showWithAppContext(int id) {
        return showShortToast(id);
    }

    public static Toast showText(String text) {
        return showShortText(text);
    }

    public static Toast showText(Context context, String text) {
        return showThrottledShortText(context, text);
    }

    public static Toast showToast(String text) {
        return showShortText(text);
    }

    public static Toast showToast(Context context, String text) {
        return showThrottledShortText(context, text);
    }

    /**
     * Bypasses throttling and leaves all throttle state untouched.
     */
    public static Toast showToastImmediately(Context context, int id) {
        if (context == null) {
            return null;
        }
        try {
            Toast toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.custom_toast, null);
            TextView mText = (TextView) view;
            mText.setText(id);
            toast.setView(view);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
            toast.show();
            return toast;
        } catch (Exception e) {
            L.error(TAG, "method->showToastImmediately,exception: " + e);
        }
        return null;
    }

    /**
     * Shows the toast right away and returns it, so the caller can cancel it later.
     */
    public static Toast makeToast(Context context, int id) {
        return showToastImmediately(context, id);
    }

    public static Toast showTextImmediately(Context context, String text) {
        // Unlike showThrottledShortText, empty text returns null here.
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Toast toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.custom_toast, null);
            TextView mText = (TextView) view;
            mText.setText(text);
            toast.setView(view);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
            toast.show();
            return toast;
        } catch (Exception e) {
            L.error(TAG, "method->showToastImmediately,exception: " + e);
        }
        return null;
    }

    public static void postShortToast(final Context context, final int id) {
        // Hands the throttled call to ThreadHelp.runOnUiThread; the created toast is not returned
        // to the caller.
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThrottledShortToast(context, id);
            }
        });
    }

    public static void postShortText(final Context context, final String text) {
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThrottledShortText(context, text);
            }
        });
    }

    /**
     * No throttling and no state update; with a context given, it always shows with LENGTH_LONG.
     */
    public static Toast showLongToast(final Context context, int id) {
        if (context == null) {
            return null;
        }
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.custom_toast, null);
        TextView mText = (TextView) view;
        mText.setText(id);
        toast.setView(view);
        toast.setDuration(android.widget.Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    public static Toast showThrottledLongToast(final Context context, int id) {
        currentTime = Calendar.getInstance().getTimeInMillis();
        // The same id within 5000 ms of the last throttled show is dropped, for example id 7 at 0
        // ms and again at 4000 ms returns null.
        if (CustomToast.lastLongResId == id) {
            if (currentTime - lastShowTime < THROTTLE_TIME_LONG) {
                return null;
            }
        }
        // Here the null-context check comes before the time is recorded, so a null context does
        // not restart the window.
        if (context == null) {
            return null;
        }
        lastShowTime = currentTime;
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.custom_toast, null);
        TextView mText = (TextView) view;
        mText.setText(id);
        toast.setView(view);
        toast.setDuration(android.widget.Toast.LENGTH_LONG);
        CustomToast.lastLongResId = id;
        toast.show();
        return toast;
    }

    public static Toast showThrottledLongText(final Context context, String text) {
        currentTime = Calendar.getInstance().getTimeInMillis();
        // The same content within 5000 ms is suppressed; empty text then returns null without
        // touching any state.
        if (TextUtils.equals(CustomToast.lastLongText, text)) {
            if (currentTime - lastShowTime < THROTTLE_TIME_LONG) {
                return null;
            }
        }
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        lastShowTime = currentTime;
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.custom_toast, null);
        TextView mText = (TextView) view;
        mText.setText(text);
        toast.setView(view);
        toast.setDuration(android.widget.Toast.LENGTH_LONG);
        if (!TextUtils.isEmpty(text)) {
            CustomToast.lastLongText = text;
            toast.show();
        }
        return toast;
    }

    /**
     * Long-duration counterparts of the post methods above, with the same UI-thread hand-off.
     */
    public static void postLongToast(final Context context, final int id) {
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThrottledLongToast(context, id);
            }
        });
    }

    public static void postLongText(final Context context, final String text) {
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThrottledLongText(context, text);
            }
        });
    }
}
