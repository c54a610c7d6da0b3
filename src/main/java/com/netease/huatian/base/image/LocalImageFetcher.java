/*
 * Keeps the old local-image entry point by passing its context and default bitmap straight to
 * NetworkImageFetcher.
 */
package com.netease.huatian.base.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * @deprecated 本地图片加载使用和网络图片一样的加载方式
 */
@Deprecated
public class LocalImageFetcher extends NetworkImageFetcher {

    public LocalImageFetcher(Context context, Bitmap defaultImage) {
        super(context, defaultImage);
    }
}
