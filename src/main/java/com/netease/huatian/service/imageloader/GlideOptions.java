/*
 * Narrows RequestOptions so that chained calls keep the GlideOptions type: each override calls the
 * RequestOptions method and casts its result. The cast relies on RequestOptions returning this
 * object or a copy of the same class. No override adds behaviour of its own; lock only returns
 * this after locking.
 */
package com.netease.huatian.service.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions error(@DrawableRes int i) {
    return (GlideOptions)super.error(i);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions)super.error(drawable);
  }

  /**
   * The fallback drawable is shown when the model is null, in place of the error drawable.
   */
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions fallback(@DrawableRes int i) {
    return (GlideOptions)super.fallback(i);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions fallback(@Nullable Drawable drawable) {
    return (GlideOptions)super.fallback(drawable);
  }

  /**
   * The time is in microseconds; GlideImpl's showInto passes 0 for .mp4 URLs.
   */
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions frame(long l) {
    return (GlideOptions)super.frame(l);
  }

  /**
   * After locking, any further change throws unless autoClone was used.
   */
  @NonNull
  @Override
  public final GlideOptions lock() {
    super.lock();
    return this;
  }

  /**
   * When true, a load fails instead of fetching when the resource isn't cached.
   */
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions onlyRetrieveFromCache(boolean b) {
    return (GlideOptions)super.onlyRetrieveFromCache(b);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions optionalCenterCrop() {
    return (GlideOptions)super.optionalCenterCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions optionalCenterInside() {
    return (GlideOptions)super.optionalCenterInside();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions optionalCircleCrop() {
    return (GlideOptions)super.optionalCircleCrop();
  }

  /**
   * Width and height are in pixels; Target.SIZE_ORIGINAL keeps the source size.
   */
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions override(int i, int i1) {
    return (GlideOptions)super.override(i, i1);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions placeholder(@DrawableRes int i) {
    return (GlideOptions)super.placeholder(i);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions)super.placeholder(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions)super.priority(priority);
  }

  @CheckResult
  @NonNull
  @Override
  public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T t) {
    return (GlideOptions)super.set(option, t);
  }

  /**
   * The key is mixed into the cache key, so a new signature makes cached entries for the same
   * model miss.
   */
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions signature(@NonNull Key key) {
    return (GlideOptions)super.signature(key);
  }

  /**
   * Scales the target size; Glide rejects values outside 0 to 1.
   */
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions sizeMultiplier(float v) {
    return (GlideOptions)super.sizeMultiplier(v);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions skipMemoryCache(boolean b) {
    return (GlideOptions)super.skipMemoryCache(b);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions)super.transform(transformation);
  }

  @SafeVarargs
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideOptions)super.transforms(transformations);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions useAnimationPool(boolean b) {
    return (GlideOptions)super.useAnimationPool(b);
  }

  /**
   * Copies the options set on the argument onto this one, replacing any value both of them set.
   */
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions apply(@NonNull RequestOptions requestOptions) {
    return (GlideOptions)super.apply(requestOptions);
  }

  /**
   * Marks the options so that a change after lock produces a modified copy instead of throwing.
   */
  @NonNull
  @Override
  public final GlideOptions autoClone() {
    return (GlideOptions)super.autoClone();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions centerCrop() {
    return (GlideOptions)super.centerCrop();
  }

  /**
   * The copy starts unlocked even if this object was locked.
   */
  @CheckResult
  @Override
  public final GlideOptions clone() {
    return (GlideOptions)super.clone();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions decode(@NonNull Class<?> aClass) {
    return (GlideOptions)super.decode(aClass);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions)super.diskCacheStrategy(diskCacheStrategy);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (GlideOptions)super.downsample(downsampleStrategy);
  }
}
