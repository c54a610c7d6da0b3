/*
 * Request manager that hands out GlideRequest builders instead of plain RequestBuilders, so
 * requests started from it can use the custom option methods. The as method builds each typed
 * request. The casts in asBitmap, asDrawable, loadUrl and loadResourceId hold because the
 * superclass builds its requests through as. setRequestOptions wraps default options in
 * GlideOptions.
 */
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

public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Wrapping keeps the stored defaults a GlideOptions, the type that
        // GlideRequest.skipMemoryCache and overrideSize look for.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }


    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceId(
        @DrawableRes @Nullable @RawRes Integer resId) {
        return (GlideRequest<Drawable>) super.load(resId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadUrl(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(
        @NonNull Class<ResourceType> resourceClass) {
        // Each call returns a new builder bound to this manager's glide and context; the class
        // argument sets what the request decodes to, for example Bitmap.class.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }


    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }
}
