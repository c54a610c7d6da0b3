/*
 * Implements ImageLoaderApi on Glide and, as an AppGlideModule, configures Glide itself. Remote
 * images are fetched through an HTTP/1.1 OkHttp client that runs on a bounded thread pool, and the
 * disk cache follows ImageLoaderOption. loadBitmap, loadIntoView, loadWithCallback and showInto
 * share one path. Each builds the request URL through ImageUrl and the RequestOptions through
 * ImageLoaderOption, stops if the builder's context counts as destroyed, then starts the Glide
 * request. loadBitmap and getThumbnail block for the result and can fall back to a resource
 * bitmap; the other loads report through callbacks or into a view.
 */
package com.netease.huatian.service.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.http.core.okhttp.OkHttpFactory;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

public class GlideImpl extends AppGlideModule implements ImageLoaderApi {

  /**
   * Glide.with throws for a destroyed activity, so callers test this first. A null context counts
   * as destroyed; a context that isn't an Activity, such as the application, never does.
   */
  private boolean isActivityDestroyed(Context context) {
    if (context == null) {
      return true;
    }
    if (context instanceof FragmentActivity) {
      return ((FragmentActivity) context).isDestroyed();
    } else if (context instanceof Activity) {
      return ((Activity) context).isDestroyed();
    }

    return false;
  }

  /**
   * Blocks the calling thread until Glide finishes, so it belongs off the main thread. An
   * interrupt or a failed load gives the fallbackResId bitmap when that id is positive, else null.
   */
  @Override
  public Bitmap loadBitmap(Builder builder) {
    String url = builder.url;
    // Built from the raw url before it is rewritten, so the options see the caller's url rather
    // than the sized one.
    ImageUrl imageUrl = new ImageUrl(url);
    url = ImageUrl.buildUrl(url, builder.width, builder.height, builder.centerCrop, builder.thumbnail);
    RequestOptions options = ImageLoaderOption.buildOptions(builder, null, imageUrl);
    if (isActivityDestroyed(builder.context)) return null;

    // submit starts the load with no view target, and get waits for its outcome.
    FutureTarget<Bitmap> futureTarget = GlideApp.getRequests(builder.context).asBitmap().load(url).apply(options).submit();
    Bitmap result = null;
    try {
      result = futureTarget.get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
      if (builder.fallbackResId > 0) {
        result = BitmapFactory.decodeResource(AppUtil.getApplication().getResources(),
                builder.fallbackResId);
      }

    }
    return result;
  }

  /**
   * Cancels any Glide request on the view and releases what it showed.
   */
  @Override
  public void display(ImageView view) {
    GlideApp.getRequests(view.getContext()).clear(view);
  }

  @Override
  public void loadIntoView(View view, Builder builder, final OnLoadCallback callback) {
    String url = builder.url;
    ImageUrl imageUrl = new ImageUrl(url);
    url = ImageUrl.buildUrl(url, builder.width, builder.height, builder.centerCrop, builder.thumbnail);
    RequestOptions options = ImageLoaderOption.buildOptions(builder, null, imageUrl);
    // The callbacks report this rewritten URL, not builder.url.
    final String formarUrl = url;
    if (isActivityDestroyed(builder.context)) return;
    // The CustomViewTarget is bound to view, so Glide takes the target size from that view.
    GlideApp.getRequests(builder.context).asBitmap()
            .apply(options).load(url).into(new CustomViewTarget<View, Bitmap>(view) {
      @Override
      public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Callers undo their loading state in onLoadStart (hide the view, close the progress,
        // answer null), so it still runs on failure, before the failure itself is reported.
        callback.onLoadStart(formarUrl);
        callback.onLoadFailed(errorDrawable);
      }

      @Override
      protected void onResourceCleared(@Nullable Drawable placeholder) {
        // A clear (the view reused, the request cancelled) is no failure, so the caller is not told.
      }

      @Override
      public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        callback.onLoadSuccess(formarUrl, resource);
      }
    });
  }

  @Override
  public void showInto(Builder builder, ImageView imageView) {
    // With no ImageView, a listener alone is enough: the load is submitted, and its result reaches
    // only the listener.
    if (imageView == null && builder.listener == null) return;
    String url = builder.url;
    ImageUrl imageUrl = new ImageUrl(url);
    // transformType feeds both the blur radius on imageUrl and the rewritten URL.
    imageUrl.setBlurRadius(builder.transformType);
    url = ImageUrl.buildUrlWithRadius(url, builder.width, builder.height, builder.centerCrop,
            builder.skipMemory ? false : builder.thumbnail, builder.transformType);
    RequestOptions options = ImageLoaderOption.buildOptions(builder, imageView, imageUrl);

    // For .mp4 URLs the frame at time 0 is decoded, so a video shows as a still of its first
    // frame.
    if (!TextUtils.isEmpty(url) && url.endsWith(".mp4")) {
      options.frame(0);
    }
    final String formatUrl = url;
    final ImageView formatView = imageView;
    RequestListener<Drawable> listener = new RequestListener<Drawable>() {

      @Override
      public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target,
                                     DataSource dataSource, boolean b) {
        // Only a BitmapDrawable result carries a bitmap; for any other Drawable the listener gets
        // null along with the drawable itself.
        if (builder.listener != null) {
          Bitmap bitmapResource = null;
          if (resource instanceof BitmapDrawable) {
            bitmapResource = ((BitmapDrawable) resource).getBitmap();
          }
          builder.listener.onLoadingComplete(formatUrl, formatView, bitmapResource, resource);
        }
        // Returning false lets Glide deliver the result to the target as usual, and onLoadFailed
        // does the same for errors.
        return false;
      }

      @Override
      public boolean onLoadFailed(@Nullable GlideException e, Object o,
                                  Target<Drawable> target, boolean b) {
        if (builder.listener != null) {
          builder.listener.onLoadingFailed(formatUrl, formatView);
        }
        return false;
      }
    };
    if (builder.listener != null) {
      builder.listener.onLoadingStarted(url, imageView);
    }
    if (isActivityDestroyed(builder.context)) return;
    GlideRequest<Drawable> requestBuilder;
    // A placeholderId is loaded in place of the URL.
    if (builder.placeholderId != null) {
      requestBuilder = GlideApp.getRequests(builder.context).loadResourceId(builder.placeholderId);
    } else {
      requestBuilder = GlideApp.getRequests(builder.context).loadUrl(url);
    }
    // Target.SIZE_ORIGINAL in both dimensions loads the image at its own size rather than at the
    // view's size.
    if (builder.overrideSize) {
      requestBuilder.overrideSize(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }
    if (builder.fadeIn) {
      requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
    }
    if (imageView != null) {
      requestBuilder.apply(options).listener(listener).into(imageView);
    } else {
      requestBuilder.apply(options).listener(listener).submit();
    }
  }

  /**
   * Uses the application context, so it needs no live activity. It blocks like loadBitmap and
   * gives the same fallback on failure.
   */
  @Override
  public Bitmap getThumbnail(String url, int fallbackResId) {
    FutureTarget<Bitmap> target = null;
    Bitmap result = null;
    try {
      GlideRequest<Bitmap> request = GlideApp.getRequests(AppUtil.getApplication()).asBitmap().load(url);
      // Only non-local URLs skip the memory cache, so local files can still be served from it.
      if (!ImageUrl.isLocalFile(url)) {
        request.skipMemoryCache(true);
      }
      target = request.submit();
      result = target.get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
      if (fallbackResId > 0) {
        result = BitmapFactory.decodeResource(AppUtil.getApplication().getResources(), fallbackResId);
      }
    }
    return result;
  }

  /**
   * Works like loadIntoView but is tied to no view. On failure, onLoadStart runs before
   * onLoadFailed, in the same order as in loadIntoView.
   */
  @Override
  public void loadWithCallback(Builder builder, final OnLoadCallback callback) {
    String url = builder.url;
    ImageUrl imageUrl = new ImageUrl(url);
    url = ImageUrl.buildUrl(url, builder.width, builder.height, builder.centerCrop, builder.thumbnail);
    RequestOptions options = ImageLoaderOption.buildOptions(builder, null, imageUrl);

    final String formatUrl = url;
    if (isActivityDestroyed(builder.context)) return;
    GlideApp.getRequests(builder.context).asBitmap()
            .load(url)
            .apply(options)
            .into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onLoadSuccess(formatUrl, resource);
              }

              @Override
              public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                callback.onLoadStart(formatUrl);
                callback.onLoadFailed(errorDrawable);
              }
            });
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    ThreadFactory threadFactory = new ThreadFactory() {
      // AtomicInteger keeps thread names distinct even when threads are created concurrently.
      private final AtomicInteger counter = new AtomicInteger(1);

      @Override
      public Thread newThread(Runnable task) {
        // Threads are numbered from 1: 'GlideImpl #1', 'GlideImpl #2', and so on.
        Thread thread = new Thread(task, "GlideImpl #" + counter.getAndIncrement());
        return thread;
      }
    };

    // Pool sizing traced: with 8 CPUs, core = max(2, min(7, 4)) = 4 and max = 9; with 1 CPU, core
    // = 2 and max = 2.
    int cpuCount = Runtime.getRuntime().availableProcessors();
    int initCoreSize = Math.max(2, Math.min(cpuCount - 1, 4));
    int maxSize = cpuCount + 1;
    // ThreadPoolExecutor adds threads beyond the core size only once these 128 slots are full.
    // When the queue is full and all max threads are busy, DiscardOldestPolicy drops the oldest
    // queued task to admit the new one.
    LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<Runnable>(128);
    RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor
            .DiscardOldestPolicy();
    ThreadPoolExecutor cachedThreadPool = new ThreadPoolExecutor(initCoreSize, maxSize,
            60L, TimeUnit.SECONDS, linkedBlockingQueue,
            threadFactory, rejectedExecutionHandler);

    OkHttpClient.Builder builder = OkHttpFactory.createClientBuilder();
      // Restricts the image client to HTTP/1.1 and runs its asynchronous calls on the pool above.
      builder.protocols(Util.immutableList(new Protocol[]{Protocol.HTTP_1_1}));
      builder.dispatcher(new Dispatcher(cachedThreadPool));
      OkHttpClient client =  builder instanceof OkHttpClient.Builder ? OkHttp3Instrumentation.build(builder) : builder.build();

      // Replaces the GlideUrl loader Glide registers by default, so each GlideUrl model is fetched
      // through this client.
      registry.replace(GlideUrl.class, InputStream.class,
              new OkHttpUrlLoader.Factory (client));
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    // A positive size selects a disk LRU cache in the image cache dir, capped at that many bytes.
    // Otherwise Glide's default disk cache stays, and each request defaults to
    // DiskCacheStrategy.ALL.
    if (ImageLoaderOption.getMaxCacheSize() > 0) {
      File imageDir = ImageLoaderOption.getImageCacheDir(context);
      builder.setDiskCache(new DiskLruCacheFactory(imageDir.getPath(), ImageLoaderOption.getMaxCacheSize()));
    } else {
      builder.setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
    }
  }
}
