/*
 * Works out the width and height of the encounter photo from the ratio of content height to
 * visible screen width, in three bands: wider screens, ordinary ones and tall ones. The two static
 * methods differ only in where the tall band begins, 1.85 or 1.45.
 */
package com.netease.huatian.module.feature;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.PhoneUtils;

public class FeatureImageView extends ImageView {

    public FeatureImageView(Context context) {
        super(context);
    }

    public FeatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获得为遇见准备好的 图片宽高尺寸
     */
    public static RectF getPhotoWHSize() {

        // Example: width 1080 and content height 1920 give a ratio near 1.78; that is above 0.928
        // and below 1.85, so the last branch gives w 842.4 and h about 781.7.
        final float screenWidth = PhoneUtils.getVisibleScreenRect().width() * 1.0f;
        float whRatio = PhoneUtils.getContentHeight(AppUtil.getApplication()) * 1.0f / screenWidth;

        final float ratio = 0.928f;
        float w;
        float h;
        // Wide screen, e.g. width 1000 and content 800, ratio 0.8: h is 0.442 of 800, 353.6, and w
        // is 0.8 times that, about 282.9.
        if (ratio - whRatio > 0.0001) {
            h = (float) (PhoneUtils.getContentHeight(AppUtil.getApplication()) * 0.442);
            w = whRatio * h;
        } else if ((whRatio - 1.85) > 0.0001) {
            w = (float) (screenWidth * 0.78);
            h = w * 1.2f;
        } else {
            w = (float) (screenWidth * 0.78);
            h = w * 0.928f;
        }

        RectF rectF = new RectF();
        rectF.set(0, 0, w, h);
        return rectF;
    }

    /**
     * 获得为遇见准备好的 图片宽高尺寸
     */
    public static RectF getMettingPhotoWHSize() {

        final float screenWidth = PhoneUtils.getVisibleScreenRect().width() * 1.0f;
        float whRatio = PhoneUtils.getContentHeight(AppUtil.getApplication()) * 1.0f / screenWidth;

        final float ratio = 0.928f;
        float w;
        float h;
        if (ratio - whRatio > 0.0001) {
            h = (float) (PhoneUtils.getContentHeight(AppUtil.getApplication()) * 0.442);
            w = whRatio * h;
        } else if ((whRatio - 1.45) > 0.0001) {
            w = (float) (screenWidth * 0.78);
            h = w * 1.2f;
        } else {
            w = (float) (screenWidth * 0.78);
            h = w * 0.928f;
        }

        RectF rectF = new RectF();
        rectF.set(0, 0, w, h);
        return rectF;
    }
}
