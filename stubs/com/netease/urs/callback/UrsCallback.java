// Stand-in for the old NetEase URS client (com.netease.urs): the result of a log-in.
package com.netease.urs.callback;

public interface UrsCallback {
    void onSuccess(String userId, String token, String account);

    void onFail(int code, String message);
}
