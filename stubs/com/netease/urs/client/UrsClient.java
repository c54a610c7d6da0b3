// Stand-in for the old NetEase URS client (com.netease.urs): no URS service is reachable here, so a
// log-in with an account and an (encrypted) password is answered on the main thread with a token
// made on this machine; an empty one fails.
package com.netease.urs.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.urs.callback.UrsCallback;

import java.util.UUID;

public class UrsClient {
    public static final int ERROR_EMPTY_ARGUMENT = 412;
    private static final UrsClient INSTANCE = new UrsClient();

    public static UrsClient getInstance() {
        return INSTANCE;
    }

    public void login(final String account, final String encryptedPassword, final UrsCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(encryptedPassword)) {
                    callback.onFail(ERROR_EMPTY_ARGUMENT, "account or password is empty");
                } else {
                    String id = UUID.nameUUIDFromBytes(account.getBytes()).toString();
                    callback.onSuccess(id, UUID.nameUUIDFromBytes((account + encryptedPassword).getBytes()).toString(), account);
                }
            }
        });
    }
}
