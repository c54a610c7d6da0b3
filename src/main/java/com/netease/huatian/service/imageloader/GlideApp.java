/*
 * Gets Glide's request manager for a context as GlideRequests, the entry point of each GlideImpl
 * load.
 */
package com.netease.huatian.service.imageloader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {

  @NonNull
  public static GlideRequests getRequests(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
