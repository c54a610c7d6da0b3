/*
 * Turns error results into short toasts through CustomToast. Text paths (a JSONBase's
 * apiErrorMessage or a plain string) show that text, and fall back to the common_error string when
 * it is null or empty. The methods that take a context call CustomToast's throttled variants,
 * while the context-free ones call its plain variants. Integer states go through
 * showTaskStateToast, which ignores state 1, and then showErrorCodeToast, which picks the string
 * resource. showThrowableToast first maps a Throwable to such a state with
 * TaskState.classifyError.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.widget.base.TaskState;

/**
 * Toast的封装
 *
 * @see CustomToast
 * @see TaskState
 */
public class ToastUtils {
    /**
     * 显示eapi返回的错误信息
     *
     * @param context 里面是CustomToast的param
     * @param jsonBase
     */
    public static void showApiErrorToast(Context context, JSONBase jsonBase) {
        // A null context or a null body shows nothing at all, not even the common_error fallback.
        if (context == null || jsonBase == null) {
            return;
        }
        if (TextUtils.isEmpty(jsonBase.apiErrorMessage)) {
            CustomToast.showThrottledShortToast(context, R.string.common_error);
        } else {
            CustomToast.showThrottledShortText(context, jsonBase.apiErrorMessage);
        }

    }

    /**
     * 显示接口返回的错误信息
     *
     * @param errorMessage 里面是CustomToast的param
     */
    public static void showErrorMessageToast(Context context, String errorMessage) {
        // With no context nothing is shown; an empty or null message still produces the fallback
        // toast.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(errorMessage)) {
            CustomToast.showThrottledShortToast(context, R.string.common_error);
        } else {
            CustomToast.showThrottledShortText(context, errorMessage);
        }
    }

    /**
     * 显示eapi返回的错误信息,没有context参数
     *
     * @param jsonBase
     */
    public static void showBaseErrorToast(JSONBase jsonBase) {
        // Without a context this goes through CustomToast's unthrottled calls, so repeated errors
        // are not merged here.
        if (jsonBase == null) {
            return;
        }

        if (TextUtils.isEmpty(jsonBase.apiErrorMessage)) {
            CustomToast.showShortToast(R.string.common_error);
        } else {
            CustomToast.showShortText(jsonBase.apiErrorMessage);
        }

    }

    /**
     * 显示通用错误
     */
    public static void showCommonErrorToast() {
        CustomToast.showShortToast(R.string.common_error);
    }

    /**
     * 显示takState状态的错误提示
     * @param taskState
     */
    public static void showTaskStateToast(int taskState){
        // State 1 is the only value that shows nothing; every other value, negatives included,
        // reaches showErrorCodeToast.
        if(taskState != 1){
            showErrorCodeToast(taskState);
        }
    }

    /**
     * 显示包含错误提示的异常的错误提示
     * @param throwable
     */
    public static void showThrowableToast(Throwable throwable){
        showTaskStateToast(TaskState.classifyError(throwable));
    }

    /**
     * 与异常code对应的错误提示
     * @param implState
     */
    public static void showErrorCodeToast(int implState){
        // Only 3 selects net_err; 2, 4 and any other value all show common_error.
        switch (implState){
            case 2:
                CustomToast.showShortToast(R.string.common_error);
                break;
            case 4:
                CustomToast.showShortToast(R.string.common_error);
                break;
            case 3:
                CustomToast.showShortToast(R.string.net_err);
                break;
            default:
                CustomToast.showShortToast(R.string.common_error);
                break;
        }
    }

    /** The network error text. */
    public static void showNetworkError() {
        // Reuses code 3, so it shows the same net_err text as a state-3 toast.
        showErrorCodeToast(3);
    }
}
