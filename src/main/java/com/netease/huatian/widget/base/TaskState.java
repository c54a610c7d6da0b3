/*
 * Integer task-state codes with helpers. classifyError maps a Throwable to ERROR_NET or FAIL, and
 * the predicates test a state against those codes.
 */
package com.netease.huatian.widget.base;

import io.reactivex.exceptions.CompositeException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class TaskState {

    public static final int CANCEL = 4;
    public static final int FAIL = 2;
    public static final int ERROR_NET = 3;
    public static final int LOADING = 1;

    /**
     * @param error 数据回调异常信息
     * @return 是否是网络异常类型
     */
    public static boolean isNetworkError(Throwable error) {
        // A CompositeException is judged by its first inner exception only. If that list is empty
        // or absent, the composite itself is tested and counts as not a network error.
        if (error instanceof CompositeException) {
            CompositeException compositeException = (CompositeException) error;
            if (compositeException.getExceptions() != null && !compositeException.getExceptions().isEmpty()) {
                error = compositeException.getExceptions().get(0);
            }
        }
        // Only these four types count as network failures. Any other Throwable, including null,
        // falls through to false.
        if (error instanceof UnknownHostException) {
            return true;
        } else if (error instanceof SocketTimeoutException) {
            return true;
        } else if (error instanceof ConnectException) {
            return true;
        } else if (error instanceof SSLHandshakeException) {
            return true;
        }
        return false;
    }

    /**
     * @param error 数据回调异常信息
     * @return 返回对应的异常状态
     */
    public static int classifyError(Throwable error) {
        // For example, a SocketTimeoutException yields ERROR_NET (3), while an
        // IllegalStateException yields FAIL (2).
        if (isNetworkError(error)) {
            return ERROR_NET;
        }
        return FAIL;
    }

    /**
     * @param taskState 后台操作任务的状态
     */
    public static void handleState(int taskState) {
        // LOADING is ignored. Every other code, including values outside these constants, goes to
        // onUnhandledState, which does nothing here.
        switch (taskState) {
            case LOADING:
                break;
            default: {
                onUnhandledState(taskState);
            }
        }
    }

    public static void onUnhandledState(int taskState) {
    }

    /**
     * Covers both failure codes, whereas isError matches FAIL alone and isNoNetwork matches
     * ERROR_NET alone.
     */
    public static boolean isFailureState(int taskState) {
        return taskState == ERROR_NET || taskState == FAIL;
    }

    public static boolean isCancelledState(int taskState) {
        return taskState == CANCEL;
    }

    /**
     * @param state 后台操作任务的状态
     * @return 是否是后台数据加载状态
     */
    public static boolean isLoadingState(int state) {
        if (state == LOADING) {
            return true;
        }
        return false;
    }

    /**
     * A finished task reports LOADING (1) when its data arrived.
     */
    public static boolean isSuccess(int taskState) {
        // Tests the same single code as isLoadingState, so the two always agree.
        return taskState == LOADING;
    }

    public static boolean isNoNetwork(int taskState) {
        return taskState == ERROR_NET;
    }

    public static boolean isError(int taskState) {
        return taskState == FAIL;
    }
}
