/*
 * Collects the options for one image load through chained setters that each return the same
 * builder. A terminal call then hands the builder to the ImageLoaderApi from
 * ImageLoaderApi.Default.creator. In GlideImpl, fetchBitmap and decodeBitmap block until the
 * bitmap is ready, while loadInto, loadAsync and into start an asynchronous load.
 */
package com.netease.huatian.service.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class Builder {
    /**
     * GlideImpl decodes this resource as the result of a failed blocking load only when it is
     * positive, so the default -1 gives no fallback.
     */
    protected int fallbackResId = -1;
    protected Context context;
    /**
     * Only into uses it, and into still loads with a null ImageView when this is set.
     */
    protected ImageWrapperListener listener;
    protected String url;
    protected int scale = -1;
    protected boolean thumbnail;
    protected int transformType = 0;
    protected boolean centerCrop;
    protected boolean circleCrop;
    protected int width = -1;
    protected int height = -1;
    /**
     * In into, true also drops the thumbnail flag when the URL is built.
     */
    protected boolean skipMemory;
    protected boolean overrideSize = false;
    protected boolean animated = false;
    /** The loaded image cross-fades in over the placeholder. */
    protected boolean fadeIn = false;
    /**
     * When set, GlideImpl's into loads this resource instead of url.
     */
    protected Integer placeholderId;
    protected Drawable placeholderDrawable;

    protected int roundRadius;

    /**
     * Each constructor fills only one of context and url. GlideImpl treats a null context as a
     * destroyed activity, so decodeBitmap, loadInto, loadAsync and into return early, while
     * fetchBitmap uses the application context.
     */
    Builder(Context context) {
        this.context = context;
    }

    Builder(String url) {
        this.url = url;
    }

    public Builder enableThumbnail() {
        this.thumbnail = true;
        return this;
    }

    public Builder setThumbnail(boolean b) {
        this.thumbnail = b;
        return this;
    }

    public Builder setCenterCrop(boolean crop) {
        centerCrop = crop;
        return this;
    }

    /**
     * Crops the image to the circle inscribed in its bounds.
     */
    public Builder circleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    public Builder setScale(int scale) {
        this.scale = scale;
        return this;
    }

    /**
     * Builds the URL from width, height, centerCrop and thumbnail, then loads it without this
     * builder's other options.
     */
    public Bitmap fetchBitmap() {
        return ImageLoaderApi.Default.creator.get().getThumbnail(ImageUrl.buildUrl(url, width, height, centerCrop, thumbnail), fallbackResId);
    }

    public void loadInto(View view, ImageLoaderApi.OnLoadCallback callback) {
        ImageLoaderApi.Default.creator.get().loadIntoView(view, this, callback);
    }

    public void loadAsync(ImageLoaderApi.OnLoadCallback callback) {
        ImageLoaderApi.Default.creator.get().loadWithCallback(this, callback);
    }

    public Bitmap decodeBitmap() {
        return ImageLoaderApi.Default.creator.get().loadBitmap(this);
    }

    public Builder setFallbackResId(int fallbackResId) {
        this.fallbackResId = fallbackResId;
        return this;
    }

    public Builder setPlaceholderDrawable(Drawable drawable) {
        this.placeholderDrawable = drawable;
        return this;
    }

    public void into(ImageView imageView) {
        ImageLoaderApi.Default.creator.get().showInto(this, imageView);
    }

    public Builder setPlaceholderId(Integer placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public Builder setUrl(String url) {
        this.url = url;
        return this;
    }

    public Builder setOverrideSize(boolean overrideSize) {
        this.overrideSize = overrideSize;
        return this;
    }

    public Builder setListener(ImageWrapperListener listener) {
        this.listener = listener;
        return this;
    }

    public Builder setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        return this;
    }

    public Builder setSkipMemory(boolean skipMemory) {
        this.skipMemory = skipMemory;
        return this;
    }

    public Builder setTransformType(int transformType) {
        this.transformType = transformType;
        return this;
    }

    public Builder setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public Builder setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public Builder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

}
