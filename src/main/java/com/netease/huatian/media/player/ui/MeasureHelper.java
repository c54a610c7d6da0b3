/*
 * Computes the size a video view should take from the parent's measure specs, the video's size,
 * rotation and sample aspect ratio, and an aspect mode. Callers set these properties, call
 * measure, and then read getMeasuredWidth and getMeasuredHeight, which keep their values until the
 * next measure.
 */
package com.netease.huatian.media.player.ui;

import android.view.View;

import java.lang.ref.WeakReference;

public final class MeasureHelper {
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private int sarNum;
    private int sarDen;

    private int measuredWidth;
    private int measuredHeight;

    /**
     * Modes used by measure: 0 fits inside, 1 fills, 3 passes the specs through, 4 forces 16:9, 5
     * forces 4:3, and any other value is limited to the video's own size.
     */
    private int aspectMode = 0;

    public MeasureHelper(View view) {
        new WeakReference<View>(view);
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // 旋转90或270度时宽高的测量规格互换
        if (videoRotation == 90 || videoRotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        // These defaults stand when the video size is unknown: the spec size for AT_MOST and
        // EXACTLY, and the video dimension for UNSPECIFIED.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        if (aspectMode == 3) {

            // 直接使用测量规格
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;
                switch (aspectMode) {
                    case 4:
                        // 16:9
                        displayAspectRatio = (videoRotation == 90 || videoRotation == 270) ? (9f / 16f) : (16f / 9f);
                        break;
                    case 5:
                        // 4:3
                        displayAspectRatio = (videoRotation == 90 || videoRotation == 270) ? (3f / 4f) : (4f / 3f);
                        break;
                    default:
                        // The pixel ratio is scaled by the sample ratio when both parts are
                        // positive; 720x576 with 16:15 gives 1.25 * 16 / 15, about 1.333.
                        displayAspectRatio = (float) videoWidth / videoHeight;
                        if (sarNum > 0 && sarDen > 0) {
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                        }
                        break;
                }
                // True when the video is wider in shape than the available area.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (aspectMode) {
                    case 0:
                    case 4:
                    case 5:
                        // 完整显示在View内
                        if (shouldBeWider) {
                            width = widthSpecSize;
                            height = (int) (widthSpecSize / displayAspectRatio);
                        } else {
                            height = heightSpecSize;
                            width = (int) (heightSpecSize * displayAspectRatio);
                        }
                        break;
                    case 1:
                        // 铺满View
                        if (shouldBeWider) {
                            height = heightSpecSize;
                            width = (int) (heightSpecSize * displayAspectRatio);
                        } else {
                            width = widthSpecSize;
                            height = (int) (widthSpecSize / displayAspectRatio);
                        }
                        break;
                    default:
                        // 不超过视频原始尺寸
                        if (shouldBeWider) {
                            width = Math.min(videoWidth, widthSpecSize);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = Math.min(videoHeight, heightSpecSize);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                if (videoWidth * height < width * videoHeight) {
                    width = videoWidth * height / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = videoHeight * width / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = videoHeight * width / videoWidth;
                // Capping the height to an AT_MOST limit here does not adjust width, so the video
                // ratio can change.
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = videoWidth * height / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                // Starts at the video size and shrinks it, keeping the ratio, first to an AT_MOST
                // height and then to an AT_MOST width; an UNSPECIFIED spec leaves the video size.
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = videoHeight * width / videoWidth;
                }
            }
        }
        measuredWidth = width;
        measuredHeight = height;

    }


    // 设置相关属性项
    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // Used only when both values are positive; otherwise the ratio comes from pixels alone.
        sarNum = videoSarNum;
        sarDen = videoSarDen;
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    // 获得计算得出的宽高
    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

}
