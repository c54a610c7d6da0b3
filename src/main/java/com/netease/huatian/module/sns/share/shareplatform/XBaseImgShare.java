/*
 * Swaps the text intent of XBaseShare for an image one while keeping its share flow: hasData
 * accepts a bitmap or an image path, and buildIntent turns them into a file, attaching the share
 * text when there is any. A null from buildIntent makes share report the data error to the
 * listener.
 */
package com.netease.huatian.module.sns.share.shareplatform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the content's image: the bitmap written to a cache file, else the local file named by
 * image_url.
 */
abstract class XBaseImgShare extends XBaseShare {

    XBaseImgShare(ShareContent shareContent, Context context, OnXShareListener onXShareListener, XShareType shareType) {
        super(shareContent, context, onXShareListener, shareType);
    }

    @Override
    protected boolean hasData() {
        // Either source counts; whether the path names a real file is only checked later in
        // getImageFile, and a missing file then becomes the data error.
        return shareContent.bitmap != null || !TextUtils.isEmpty(shareContent.image_url);
    }

    @Override
    protected Intent buildIntent() {
        File file = getImageFile();
        // No usable file means no intent; share turns the null into ERROR_DATA.
        if (file == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The text is optional here, unlike the text flow: an image with no content, title or url
        // still shares.
        if (!TextUtils.isEmpty(getText())) {
            intent.putExtra(Intent.EXTRA_TEXT, getText());
        }
        return intent;
    }

    private File getImageFile() {
        if (shareContent.bitmap != null) {
            // Falls back to the internal cache when external storage gives no directory; the
            // millisecond time in the name keeps each share's file apart from the last.
            File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                    "share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // JPEG at quality 90; the file is returned once compress has run, and only an
                // IOException from opening the stream yields null.
                shareContent.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file;
            } catch (IOException e) {
                return null;
            } finally {
                // The stream is closed on both paths, and a close failure is ignored so it cannot
                // change the result.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // Reached only with a null bitmap, and hasData then guarantees a non-empty path, so this
        // never sees null.
        String path = shareContent.image_url;
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }
}
