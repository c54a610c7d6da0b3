/*
 * Shows up to nine images in a grid of ImageViews inflated from a layout. setImageUrls picks which
 * of the nine are visible from an integer-array resource chosen by image count and size mode. It
 * then loads each URL into the next visible view through the image loader and attaches a click
 * handler that reports index, view and URL to the listener. The visible set is cached and rebuilt
 * only when its size differs from the number of URLs.
 */
package com.netease.huatian.module.profile.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 多张图片的布局
 */
public class MultiImageView extends FrameLayout {
    private OnMultiImageViewClickedListener clickListener;
    /**
     * 0 is the default mode; it decides which of the two arrays for a given count layoutImageViews
     * tries first.
     */
    private int sizeMode;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getClass().getSimpleName();
        sizeMode = 0;

        initViews();
    }

    private boolean isDefaultSizeMode() {
        return sizeMode == 0;
    }

    /**
     * 根据count设置每个ImageView的显示，同时返回需要显示的View
     *
     * @param count 图片的张数
     * @return 需要显示的ImageView
     */
    @NonNull
    private ArrayList<ImageView> layoutImageViews(int count) {
        ArrayList<ImageView> visibleImageViews = new ArrayList<ImageView>();

        // Example: three images in mode 0 look up multi_image_view_3_true, then
        // multi_image_view_3_false if that is missing.
        count = Math.min(9, Math.max(0, count));

        int resId = getResources().getIdentifier("multi_image_view_" + count + "_" + isDefaultSizeMode(), "array", getContext().getPackageName());
        if (resId <= 0) {
            resId = getResources().getIdentifier("multi_image_view_" + count + "_" + !isDefaultSizeMode(), "array", getContext().getPackageName());
        }

        // 找不到对应的配置文件
        if (resId <= 0) {
            return visibleImageViews;
        }

        // The array's values are applied directly as visibilities to all nine views in order, so
        // it needs at least nine entries. Every view gets weight 1 and loses its click listener;
        // only VISIBLE ones are returned, in order.
        int[] visibilities = getResources().getIntArray(resId);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setVisibility(visibilities[i]);
            LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams) imageViews[i].getLayoutParams();
            para1.weight = 1;
            imageViews[i].setLayoutParams(para1);
            imageViews[i].setOnClickListener(null);
            if (visibilities[i] != View.VISIBLE) {
                continue;
            }
            visibleImageViews.add(imageViews[i]);
        }
        // 单张图片时和多张图片时处理的不同点
        if (count == 1) {
            LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams) imageViews[0].getLayoutParams();
            para1.weight = 2;
            imageViews[0].setLayoutParams(para1);
        }

        return visibleImageViews;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_multi_image_view, this);

        imageViews[0] = (ImageView) findViewById(R.id.mImageView1);
        imageViews[1] = (ImageView) findViewById(R.id.mImageView2);
        imageViews[2] = (ImageView) findViewById(R.id.mImageView3);
        imageViews[3] = (ImageView) findViewById(R.id.mImageView4);
        imageViews[4] = (ImageView) findViewById(R.id.mImageView5);
        imageViews[5] = (ImageView) findViewById(R.id.mImageView6);
        imageViews[6] = (ImageView) findViewById(R.id.mImageView7);
        imageViews[7] = (ImageView) findViewById(R.id.mImageView8);
        imageViews[8] = (ImageView) findViewById(R.id.mImageView9);
    }


    /**
     * 根据imageUrls的大小来决定显示多少个ImageView
     */
    public void setImageUrls(List<String> imageUrls, int loadFailedImageResId) {
        int count = imageUrls == null ? 0 : imageUrls.size();
        // Example: 10 URLs give count 10 but at most nine views, so the sizes never match and the
        // layout is rebuilt on each call; only min(10, 9) = 9 URLs load. A missing resource yields
        // an empty list and nothing loads.
        if (visibleImageViews == null || visibleImageViews.size() != count) {
            visibleImageViews = layoutImageViews(count);
        }
        for (int i = 0; imageUrls != null && i < Math.min(count, visibleImageViews.size()); i++) {
            final String url = imageUrls.get(i);
            final ImageView imageView = visibleImageViews.get(i);

            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(url);
            builder.setFallbackResId(loadFailedImageResId);
            builder.into(imageView);
            final int position = i;
            // clickListener is read at click time, so a listener set after the images still gets
            // clicks.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onImageClicked(position, imageView, url);
                    }
                }
            });
        }
    }

    public void setOnMultiImageViewClickedListener(OnMultiImageViewClickedListener listener) {
        clickListener = listener;
    }

    // onImageClicked：点击的回调，用于处理多图浏览
    public interface OnMultiImageViewClickedListener {
        void onImageClicked(int index, ImageView view, String imageUrl);
    }

    /**
     * Takes effect only when setImageUrls next rebuilds the layout.
     */
    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    /**
     * Initialized before the constructor body runs even though declared last, so initViews can
     * fill it with views 1 to 9 in order.
     */
    private ImageView[] imageViews = new ImageView[9];
    private ArrayList<ImageView> visibleImageViews;
}
