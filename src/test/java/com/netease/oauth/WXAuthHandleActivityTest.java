/*
 * Checks that a callback intent delivered to an already running WXAuthHandleActivity through
 * onNewIntent reaches its authorizer. The activity is only created, with a first intent. Its
 * authorizer is then swapped for one that records the intent it handles, and a second intent is
 * sent as a new intent.
 */
package com.netease.oauth;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.oauth.expose.WXAuthConfig;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXAuthHandleActivityTest {

    @Test
    public void aCallbackArrivingAtTheRunningActivityIsHandled() {
        ActivityController<WXAuthHandleActivity> controller =
                Robolectric.buildActivity(WXAuthHandleActivity.class, new Intent("first")).create();
        final Intent[] handled = new Intent[1];
        // Replaced after create, so only intents that arrive later reach this recorder.
        controller.get().mWXAuthorizer = new WXAuthorizer("product", new WXAuthConfig("app"), new Handler(Looper.getMainLooper())) {
            @Override
            public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
                handled[0] = intent;
            }
        };
        Intent callback = new Intent("callback");

        controller.newIntent(callback);

        // Must be the exact intent object delivered, not the first one.
        assertSame(callback, handled[0]);
    }
}
