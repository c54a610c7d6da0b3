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

/**
 * Narrows the RequestOptions chaining methods to return GlideOptions, so chains keep the subtype.
 * Each cast relies on the parent returning this object or a clone of it.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions j(@DrawableRes int i) {
    return (GlideOptions)super.j(i);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions k(@Nullable Drawable drawable) {
    return (GlideOptions)super.k(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions l(@DrawableRes int i) {
    return (GlideOptions)super.l(i);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions m(@Nullable Drawable drawable) {
    return (GlideOptions)super.m(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions frame(long l) {
    // Glide reads the frame time in microseconds. showInto passes 0 for .mp4 URLs.
    return (GlideOptions)super.frame(l);
  }

  @NonNull
  @Override
  public final GlideOptions V() {
    // The parent's return value is dropped, and this object is returned directly.
    super.V();
    return (GlideOptions)this;
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions W(boolean b) {
    return (GlideOptions)super.W(b);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions X() {
    return (GlideOptions)super.X();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions Y() {
    return (GlideOptions)super.Y();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions Z() {
    return (GlideOptions)super.Z();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions override(int i, int i1) {
    return (GlideOptions)super.override(i, i1);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions d0(@DrawableRes int i) {
    return (GlideOptions)super.d0(i);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions e0(@Nullable Drawable drawable) {
    return (GlideOptions)super.e0(drawable);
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
    // Generic over the option's value type, so the value must match Option<T>.
    return (GlideOptions)super.set(option, t);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions signature(@NonNull Key key) {
    return (GlideOptions)super.signature(key);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions sizeMultiplier(float v) {
    return (GlideOptions)super.sizeMultiplier(v);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions m0(boolean b) {
    return (GlideOptions)super.m0(b);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions n0(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions)super.n0(transformation);
  }

  @SafeVarargs
  @CheckResult
  @NonNull
  @Override
  public final GlideOptions r0(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideOptions)super.r0(transformations);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions s0(boolean b) {
    return (GlideOptions)super.s0(b);
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions apply(@NonNull RequestOptions requestOptions) {
    // Merges the given options into these; the result keeps the GlideOptions type.
    return (GlideOptions)super.apply(requestOptions);
  }

  @NonNull
  @Override
  public final GlideOptions b() {
    return (GlideOptions)super.b();
  }

  @CheckResult
  @NonNull
  @Override
  public final GlideOptions c() {
    return (GlideOptions)super.c();
  }

  @CheckResult
  @Override
  public final GlideOptions clone() {
    // Object.clone keeps the runtime class, so the copy is still a GlideOptions.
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
