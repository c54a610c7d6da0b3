/*
 * Hides, shows or toggles the soft keyboard through InputMethodManager. Hiding needs a window
 * token, which comes from the focused view, from the decor view of the activity's window, or from
 * a view the caller passes. The delayed hide and the show post a Runnable on that view, so their
 * work runs later on its message queue. hideKeyBoardForView, hideKeyBoardImmediately and
 * showKeyBoard catch exceptions and log them through L.
 */
package com.netease.huatian.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;

public class KeyBoardUtil {
    /**
     * 隐藏键盘<br/>
     * see {@link KeyBoardUtil#hideKeyBoardDelayed(Activity, boolean)}
     */
    public static void hideKeyBoard(Activity activity) {
        hideKeyBoardDelayed(activity, true);
    }

    // 隐藏软键盘
    public static void hideKeyBoardDelayed(final Activity activity, boolean doDelay) {
        if (activity == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 当前是否可见,这里设置可见的话关闭键盘
        if (inputMethodManager != null && inputMethodManager.isAcceptingText()
                || doDelay) {
            View focus = activity.getCurrentFocus();
            if (focus == null) {
                // 如果当前没有焦点视图,则使用DecorView
                focus = activity.getWindow().getDecorView();
            }
            if (focus == null) {
                return;
            }
            final View finalFocus = focus;
            // The Runnable holds the view and the manager until it runs; hideSoftInputFromWindow's
            // result is only logged.
            finalFocus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inputMethodManager != null && finalFocus != null) {
                        boolean hideResult = inputMethodManager
                                .hideSoftInputFromWindow(
                                        finalFocus.getWindowToken(), 0);
                        L.info("KeyBoardUtil",
                                "method->hideKeyBoard hideResult: "
                                        + hideResult);
                    }
                }
            }, 200);
        }
    }

    /**
     * @param view 任意视图控件
     */
    public static void hideKeyBoardForView(View view) {
        if (null == view) {
            return;
        }
        try {
            // The application context's manager is used; only the view's window token selects
            // which window loses the keyboard.
            InputMethodManager manager = (InputMethodManager) AppUtil.getApplication().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != manager) {
                boolean hideResult = manager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
                L.info("KeyBoardUtil", "method->hideKeyboard hideResult: " + hideResult);
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    /**
     * force immediately hide the keyboard,
     * normal use the method {@link #hideKeyBoard(Activity)}
     */
    public static void hideKeyBoardImmediately(Activity activity) {
        if (null == activity) {
            return;
        }
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager) {
                View focus = activity.getCurrentFocus();
                if (null == focus) {
                    focus = activity.getWindow().getDecorView();
                }
                if (null == focus) {
                    return;
                }
                // Unlike hideKeyBoardDelayed, this runs at once and is not gated by
                // isAcceptingText.
                boolean hideResult = inputMethodManager
                        .hideSoftInputFromWindow(
                                focus.getWindowToken(), 0);
                L.info("KeyBoardUtil",
                        "method->hideKeyboardImmediately hideResult: "
                                + hideResult);
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    // 显示或者隐藏键盘的方法
    public static void toggleKeyBoard(Activity activity) {
        if (null == activity) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager) {
            // Shows the keyboard if it is hidden and hides it if it is shown.
            manager.toggleSoftInput(2, 1);
        }

    }

    // 强制显示软键盘
    public static void showKeyBoard(final View view) {
        // 强制显示虚拟键盘
        try {
            // The view is made focusable and focused first, because showSoftInput acts on the view
            // that has input focus; a null view throws here and the exception is only logged.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // 需要延迟一下才能正常弹出键盘
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager manager = (InputMethodManager) AppUtil.getApplication().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null == manager) {
                        return;
                    }
                    manager.showSoftInput(view, 1);
                }
            }, 100);
        } catch (Exception e) {
            L.error(e);
        }
    }
}
