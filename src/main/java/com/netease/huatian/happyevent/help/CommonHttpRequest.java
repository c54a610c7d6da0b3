/*
 * Uploads local images through ImageUploader on the calling thread and returns the server's result
 * string. An empty string means there were no images or the upload failed; a failure also posts
 * the API error message as a toast on the UI thread.
 */
package com.netease.huatian.happyevent.help;

import android.content.Context;
import android.support.annotation.Nullable;

import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class CommonHttpRequest {
    @Nullable
    public static String uploadImages(final Context context, List<ImageBean> images) {
        if (images == null || images.isEmpty()) {
            return "";
        }

        // Paths keep the list order, so the uploader receives images in the same order the caller
        // supplied.
        final String[] paths = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            paths[i] = images.get(i).getPath();
        }

        if (images.size() == 0) {
            return "";
        }

        ImageUploader imageUploader = new ImageUploader(context, null);
        final HashMap ret = imageUploader.uploadImages(paths);
        final int code = HashMapUtils.getInt(ret, "code", 0);
        // Any code other than 1 counts as failure, including a missing code, which reads as the
        // default 0.
        if (code != 1) {
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String msg = HashMapUtils.getString(ret, "apiErrorMessage");
                    CustomToast.showTextImmediately(context, msg);
                }
            });
            return "";
        }

        // HappyEventLoaderFactory splits this value on commas, one URL per uploaded image.
        return Utils.getStringValue(ret, "result");
    }
}
