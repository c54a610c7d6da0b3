/*
 * Welcome screen for launches whose intent action starts with the NGPUSH action prefix; any other
 * launch finishes it.
 */
package com.netease.huatian.module.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.router.annotation.RouteNode;

@RouteNode
public class NGPushWelcomeActivity extends WelcomeActivity {
    private final String TAG = "NGPushWelcomeActivity";
    /**
     * Once a new intent has arrived, init runs backToForegroundJump instead of the full welcome
     * init.
     */
    private boolean onNewIntent = false;

    private void finishItIfNotNGPush() {
        if (!isNGPush()) {
            finish();
        }
    }

    private boolean isNGPush() {
        Intent intent = getIntent();
        return (intent != null
                && !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().startsWith("com.netease.huatian.action.NGPUSH"));
    }

    @Override
    protected String getChannel() {
        return NG_PUSH_WELCOME_CHANNEL;
    }

    @Override
    protected void init() {
        if (onNewIntent) {
            backToForegroundJump();
        } else {
            super.init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.info(TAG, "method->onCreate");
        finishItIfNotNGPush();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.info(TAG, "method->onNewIntent");
        // The flag must be set before init so the new-intent path is taken.
        onNewIntent = true;
        init();
        finishItIfNotNGPush();
    }
}
