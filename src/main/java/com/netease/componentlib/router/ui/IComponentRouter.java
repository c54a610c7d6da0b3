package com.netease.componentlib.router.ui;

import android.content.Context;

import com.netease.componentlib.router.Postcard;

/**
 * Turns a postcard into a target screen (verifyUri) and opens it (openUri).
 */
public interface IComponentRouter {

    boolean openUri(Context context, Postcard postcard, ResultAction resultAction);

    VerifyResult verifyUri(Postcard postcard, boolean shouldRemoveData);
}
