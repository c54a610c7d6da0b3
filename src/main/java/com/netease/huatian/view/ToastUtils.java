/*
 * Sends every public show method into the private show(context, text, duration). That method drops
 * the call when the context is null or the text is empty, and otherwise shows the toast through
 * the application context. Resource-id overloads turn the id into a string first. Fragment
 * overloads pass the fragment's activity, which is null while the fragment is not attached, so
 * those calls then do nothing. The two makeText methods build a short toast without any of these
 * checks and leave showing it to the caller.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short and long toasts for a screen. A null context or fragment without a host, or an empty
 * text, shows nothing. The other names (showToast, showMessage, showTip ...) are the same short
 * toast under the names that the screens call it.
 */
public class ToastUtils {

    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // The null check must come before getString, which needs a context. Without it, the
        // resource lookup would fail before the private show could ignore the call.
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_LONG);
        }
    }

    public static void showLongToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Fragment fragment, int resId) {
        // A null fragment becomes a null context, which the context overload then ignores.
        showLongToast(fragment != null ? fragment.getActivity() : null, resId);
    }

    public static void showLongToast(Fragment fragment, CharSequence text) {
        showLongToast(fragment != null ? fragment.getActivity() : null, text);
    }

    public static void showLongToastRes(Context context, int resId) {
        showLongToast(context, resId);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Fragment fragment, int resId) {
        show(fragment != null ? fragment.getActivity() : null, resId);
    }

    public static void showToastSafely(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTip(Context context, int resId) {
        show(context, resId);
    }

    public static void showTip(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showAlert(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Context context, int resId) {
        show(context, resId);
    }

    private static void show(Context context, CharSequence text, int duration) {
        // TextUtils.isEmpty is true for both null and zero-length text, so a resource string that
        // resolves to nothing is dropped too.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Showing through the application context means the toast holds no reference to the
        // calling activity. The caller's context is used only to reach the application context.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
