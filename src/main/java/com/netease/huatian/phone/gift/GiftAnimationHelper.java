/*
 * Builds a one-shot frame animation from gift frames and sums its total playing time. Each frame
 * is loaded through the image loader and shown for a fixed 125 ms. It also reads an image file's
 * dimensions without decoding its pixels.
 */
package com.netease.huatian.phone.gift;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.List;

public class GiftAnimationHelper {

    public static AnimationDrawable buildAnimation(List<GiftBean.GiftFrame> frames) {
        AnimationDrawable animation = new AnimationDrawable();
        // A null or empty list still yields an animation, with no frames and a computed duration
        // of 0.
        if (frames != null && frames.size() > 0) {
            for (GiftBean.GiftFrame frame : frames) {
                // Frames are added in list order, each for 125 ms, so ten frames give 1250 ms.
                animation.addFrame(loadDrawable(frame.path), 125);
            }
        }
        // A one-shot animation stops on its last frame instead of looping.
        animation.setOneShot(true);
        return animation;
    }

    /**
     * 计算动画播放时长（毫秒）
     */
    public static int computeDuration(AnimationDrawable animation) {
        int duration = 0;
        final int count = animation.getNumberOfFrames();
        for (int i = 0; i < count; i++) {
            duration += animation.getDuration(i);
        }
        return duration;
    }

    /**
     * 获取文件的 options（包含图片宽高信息）
     */
    public static BitmapFactory.Options readImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile fills only outWidth and outHeight and returns no bitmap,
        // so its return value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static Drawable loadDrawable(String path) {
        return new BitmapDrawable(ImageLoaderApi.Default.fromUrl(path).fetchBitmap());
    }
}
