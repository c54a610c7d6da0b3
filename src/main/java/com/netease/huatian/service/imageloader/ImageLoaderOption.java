/*
 * Supplies disk-cache settings and turns a Builder's flags into Glide RequestOptions. buildOptions
 * fills in a missing context on the builder. It then sets placeholders, cropping, size, blur and
 * rounded-corner transforms and the disk cache strategy, in that order, each only when its builder
 * field is set. getImageCacheDir picks and creates the cache folder, falling back to the internal
 * cache.
 */
package com.netease.huatian.service.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.huatian.common.utils.app.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BitmapTransformation;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoaderOption {

    public static long getMaxCacheSize() {
        // 300 * 1024 * 1024 = 314,572,800 bytes, or 300 MiB; the int product fits before it is
        // widened to long.
        return 300 * 1024 * 1024;
    }

    public static File getImageCacheDir(Context context) {
        File dir = null;
        // The external cache dir can be null, for example when shared storage is not mounted; the
        // internal cache dir is used then.
        File extDir = context.getExternalCacheDir();
        if (extDir != null) {
            dir = extDir;
        } else {
            dir = context.getCacheDir();
        }

        String cacheDirPath = dir.getAbsolutePath() + "/imgCache";
        File cacheDir = new File(cacheDirPath);
        // A plain file with this name would make mkdirs fail, so it is deleted first.
        if (cacheDir.exists() && cacheDir.isFile()) {
            cacheDir.delete();
        }

        if (!cacheDir.exists()) {
            boolean mkdir = cacheDir.mkdirs();
            if (!mkdir) {
                // If the folder can't be made, images go straight into the internal cache dir, not
                // an imgCache subfolder.
                cacheDir = context.getCacheDir();
            }
        }


        return cacheDir;
    }

    @SuppressLint("CheckResult")
    public static RequestOptions buildOptions(Builder builder, ImageView target, ImageUrl imageUrl) {
        // Blur applies when skipMemory is set, or when a thumbnail is asked for and the URL is not
        // one that isNosUrl matches.
        boolean blur = builder.skipMemory || (builder.thumbnail && !imageUrl.isNosUrl());
        if (builder.context == null) {
            // This writes into the caller's builder, so later use of the same builder sees the
            // filled-in context.
            builder.context = target == null ? AppUtil.getApplication() : target.getContext();
        }

        RequestOptions option = new RequestOptions();


        // A drawable placeholder takes priority over fallbackResId, and a fallbackResId of 0 or
        // below counts as unset; with neither, no placeholder is set.
        if (builder.placeholderDrawable != null) {
            option.placeholder(builder.placeholderDrawable)
                    .error(builder.placeholderDrawable)
                    .fallback(builder.placeholderDrawable);
        } else {
            if (builder.fallbackResId > 0) {
                option.placeholder(builder.fallbackResId)
                        .error(builder.fallbackResId)
                        .fallback(builder.fallbackResId);
            }
        }

        // A positive scale replaces the values passed to error and fallback above.
        if (builder.scale > 0) {
            option.error(builder.scale)
                    .fallback(builder.scale);
        }

        if (builder.centerCrop) {
            option.centerCrop();
        }

        if (builder.circleCrop) {
            option.circleCrop();
        }

        // -1 marks an unset size; both must be set for override to be applied.
        if (builder.width != -1 && builder.height != -1) {
            option.override(builder.width, builder.height);
        }

        //变换列表
        List<BitmapTransformation> transformations = new ArrayList<>();
        if (blur) {
            // A transformType of 0 means the default radius of 25; any other value is the radius
            // itself, so 10 gives BlurTransformation(10).
            int radius = builder.transformType == 0 ? 25 : builder.transformType;
            transformations.add(new BlurTransformation(radius));
        }

        if (builder.roundRadius > 0) {
            // The second argument is the margin, kept at 0.
            transformations.add(new RoundedCornersTransformation(builder.roundRadius, 0));
        }

        // All transforms go in one call, applied in list order (blur before rounding); an empty
        // list leaves options without transforms.
        if (transformations.size() > 0) {
            option.transforms(transformations.toArray(new BitmapTransformation[transformations.size()]));
        }

        if (builder.animated) {
            // DiskCacheStrategy.ALL caches both the source data and the decoded result for
            // animated images.
            option.diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        return option;
    }
}
