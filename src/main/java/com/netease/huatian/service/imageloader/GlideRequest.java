/*
 * Narrows Glide's RequestBuilder so the chain methods overridden here return GlideRequest, which
 * lets callers keep calling skipMemoryCache and overrideSize after load, listener or apply. Most
 * methods call the superclass and then either cast its result or return this. The two option
 * methods store a GlideOptions in requestOptions, wrapping a plain RequestOptions first when
 * needed. Instances come from GlideRequests.as, which passes in its manager and context.
 */
package com.netease.huatian.service.imageloader;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @SuppressWarnings({"unchecked", "CheckResult"})
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // The cast relies on the clone having the same runtime class as this builder, which is
        // GlideRequest.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @CheckResult @NonNull
    public GlideRequest<TranscodeType> listener(
        @Nullable RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    @CheckResult @NonNull
    public GlideRequest<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        // The superclass call is made only for its effect on this builder; returning this keeps
        // the GlideRequest type for chaining.
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String url) {
        super.load(url);
        return this;
    }


    /**
     * @see GlideOptions#skipMemoryCache(boolean)
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        // skipMemoryCache is only called on a GlideOptions, so other options are first copied into a new
        // GlideOptions; the result replaces requestOptions.
        if (getMutableOptions() instanceof GlideOptions) {
            // The cast happens only after the instanceof check, and the options that
            // skipMemoryCache returns are stored back as this request's options.
            this.requestOptions = ((GlideOptions) getMutableOptions())
                .skipMemoryCache(flag);
        } else {
            this.requestOptions = new GlideOptions().apply(this.requestOptions)
                .skipMemoryCache(flag);
        }
        return this;
    }

    /**
     * @see GlideOptions#override(int, int)
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> overrideSize(int width, int height) {
        // Same conversion as in skipMemoryCache before override is applied.
        if (getMutableOptions() instanceof GlideOptions) {
            // Width and height go to override unchecked here, so a -1 or 0 is not filtered;
            // ImageLoaderOption.buildOptions screens out -1 before its own override.
            this.requestOptions = ((GlideOptions) getMutableOptions())
                .override(width, height);
        } else {
            this.requestOptions = new GlideOptions().apply(this.requestOptions)
                .override(width, height);
        }
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(
        @Nullable RequestListener<TranscodeType> requestListener) {
        // In Glide, addListener adds to any listeners already set, while listener replaces them.
        super.addListener(requestListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        // skipMemoryCache and overrideSize test the type of requestOptions on every call, so they
        // still work after options have been applied here.
        super.apply(options);
        return this;
    }
}
