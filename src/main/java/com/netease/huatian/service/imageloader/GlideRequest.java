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

/**
 * Request builder whose chaining methods return GlideRequest, so a chain can go on to
 * skipMemoryCache and overrideSize below.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @SuppressWarnings({"unchecked", "CheckResult"})
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // The cast holds because clone keeps the runtime class of this object.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @CheckResult @NonNull
    public GlideRequest<TranscodeType> listener(
        @Nullable RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.n(listener);
    }

    @Override
    @CheckResult @NonNull
    public GlideRequest<TranscodeType> o(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.o(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> p(@Nullable Object model) {
        // Returns this rather than the superclass result, so the chain keeps the GlideRequest
        // type.
        super.p(model);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> q(@Nullable String url) {
        super.q(url);
        return this;
    }


    /**
     * @see GlideOptions#W(boolean)
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        // W is only called on a GlideOptions, so other options are first copied into a new
        // GlideOptions; the result replaces f.
        if (g() instanceof GlideOptions) {
            this.f = ((GlideOptions) g())
                .W(flag);
        } else {
            this.f = new GlideOptions().a(this.f)
                .W(flag);
        }
        return (GlideRequest<TranscodeType>) this;
    }

    /**
     * @see GlideOptions#c0(int, int)
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> overrideSize(int width, int height) {
        // Same conversion as in skipMemoryCache before c0 is applied.
        if (g() instanceof GlideOptions) {
            this.f = ((GlideOptions) g())
                .c0(width, height);
        } else {
            this.f = new GlideOptions().a(this.f)
                .c0(width, height);
        }
        return (GlideRequest<TranscodeType>) this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> a(
        @Nullable RequestListener<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> b(@NonNull RequestOptions options) {
        super.b(options);
        return this;
    }
}
