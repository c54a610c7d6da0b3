/*
 * Defines the entry point for image loading: callers get a Builder from Default.fromUrl or
 * fromContext, and the loader methods take that Builder to display an image, decode a bitmap or
 * report through OnLoadCallback. Default.display forwards to the instance held by the shared
 * creator, whose create makes a GlideImpl.
 */
package com.netease.huatian.service.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.netease.componentlib.service.ILazyCreator;

public interface ImageLoaderApi {
    void display(ImageView imageView);
    Bitmap loadBitmap(Builder builder);
    Bitmap getThumbnail(String url, int width);
    void showInto(Builder builder, ImageView target);
    void loadIntoView(View holderView, Builder builder, OnLoadCallback listener);
    void loadWithCallback(Builder builder, OnLoadCallback listener);

    /**
     * Receives load events: start with the url, success with the image path and decoded bitmap,
     * and failure with an error drawable that may be null.
     */
    interface OnLoadCallback {
        void onLoadStart(String url);
        void onLoadSuccess(String imgPath, Bitmap bitmap);
        void onLoadFailed(@Nullable Drawable errorDrawable);
    }

    class Default {
        protected static ILazyCreator<ImageLoaderApi> creator = new ILazyCreator<ImageLoaderApi>() {
            @Override
            protected ImageLoaderApi create() {
                return new GlideImpl();
            }
        };

        public static void display(ImageView imageView) {
            creator.get().display(imageView);
        }

        public static Builder fromUrl(String url) {
            return new Builder(url);
        }

        public static Builder fromContext(Context context) {
            return new Builder(context);
        }
    }

    /**
     * Leaves start and failure empty, so a subclass only has to implement onLoadSuccess.
     */
    abstract class DefaultOnLoadCallback implements OnLoadCallback {

        @Override public void onLoadStart(String  // start加载
                url) {

        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
        }
    }
}
