package com.netease.huatian.service.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out GlideRequest builders instead of plain ones.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void t(@NonNull RequestOptions options) {
        // Plain RequestOptions are copied into a GlideOptions, so options stored through here are
        // always GlideOptions.
        if (options instanceof GlideOptions) {
            super.t(options);
        } else {
            super.t(new GlideOptions().a(options));
        }
    }


    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceId(
        @DrawableRes @Nullable @RawRes Integer resId) {
        return (GlideRequest<Drawable>) super.p(resId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadUrl(@Nullable String string) {
        return (GlideRequest<Drawable>) super.q(string);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> b(
        @NonNull Class<ResourceType> resourceClass) {
        // Every builder made here is a GlideRequest tied to this manager, whatever the resource
        // class.
        return new GlideRequest<>(a, this, resourceClass, b);
    }


    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> d() {
        return (GlideRequest<Bitmap>) super.d();
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> f() {
        return (GlideRequest<Drawable>) super.f();
    }
}
