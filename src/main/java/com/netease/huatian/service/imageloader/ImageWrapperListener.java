/*
 * Callback base whose start, completion and failure hooks for a load into a view do nothing, so a
 * subclass overrides only what it needs.
 */
package com.netease.huatian.service.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ImageWrapperListener {

    protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Drawable loadedDrawable) {
    }

    protected void onLoadingStarted(String imageUri, View view) {
    }

    protected void onLoadingFailed(String imageUri, View view) {
    }
}
