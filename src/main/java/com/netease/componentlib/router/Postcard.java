package com.netease.componentlib.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.componentlib.router.ui.ResultAction;
import com.netease.componentlib.router.ui.VerifyResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One route request: the uri to open, where it comes from, the arguments for the target, and a
 * tag the routers may cache their verify result in.
 */
public class Postcard {

    private String uri;
    private String from;
    private final Bundle bundle = new Bundle();
    private Object tag;
    private int flags;

    public Postcard(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Postcard setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public Postcard setFrom(String from) {
        this.from = from;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Object getTag() {
        return tag;
    }

    public Postcard setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Asks for the target to be brought to the top of the task, clearing the screens above it.
     */
    public Postcard clearTop() {
        flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        return this;
    }

    public Postcard with(Bundle extras) {
        if (extras != null) {
            bundle.putAll(extras);
        }
        return this;
    }

    public Postcard withString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public Postcard withLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public Postcard withIntegerArrayList(String key, ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
        return this;
    }

    /**
     * Verifies the uri ahead of opening it. The routers cache the result in the tag, so a later
     * navigate does not verify again.
     */
    public VerifyResult prepare() {
        return Router.getUIRouter().verifyUri(this, false);
    }

    public boolean navigate(Context context) {
        return navigateForResult(context, null);
    }

    public boolean navigateForResult(Context context, ResultAction resultAction) {
        return Router.getUIRouter().openUri(context, this, resultAction);
    }
}
