/*
 * Pager adapter that shows one zoomable photo per item, where each item is a map whose "url" entry
 * gives the image. Every page starts two loads of the same url. One is a small thumbnail into the
 * loading layout's placeholder image. The other is a screen-sized image into the PhotoView, whose
 * loader callbacks switch between the loading and error layouts. A per-page ViewHolder keeps these
 * views, drives the reload button and is stored as the page view's tag.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.DownloadProgressListener;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.ImageViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexImageViewPagerAdapter extends PagerAdapter {

    /**
     * Holds one page's views and image url; as a DownloadProgressListener it turns byte counts
     * into a percentage and switches to the error layout on failure.
     */
    class ViewHolder implements DownloadProgressListener{
        String url;
        PhotoView photoView;
        ProgressBar progressBar;
        View loadingLayout;
        View errorLayout;
        Button reloadButton;
        /**
         * new Handler() binds to the looper of the thread that builds the holder, which is the
         * thread running instantiateItem, so failure callbacks are posted back to that thread.
         */
        Handler handler = new Handler();
        private long totalBytes = 0;
        @Override
        public void onDownloadProgress(long progressBytes) {
            // Without a total no percentage can be formed, and returning early avoids dividing by
            // zero.
            if(totalBytes==0){
                return;
            }
            // Multiplies before dividing, in long arithmetic, so integer division keeps precision:
            // 512 of 2048 bytes gives 51200 / 2048 = 25.
            int progress = (int) (progressBytes*100/totalBytes);
            progressBar.setProgress(progress);
        }

        @Override
        public void onDownloadFinish() {
            photoView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDownloadFailed(String result) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    progressBar.setVisibility(View.GONE);

                    errorLayout.setVisibility(View.VISIBLE);

                }
            });
        }

        /**
         * Reload repeats the screen-sized load with the same url, target resolution and layout
         * switching as instantiateItem; the thumbnail is not reloaded.
         */
        public void bindReloadClick(){
            reloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int[] screenWidthHeight = ImgUtils.getTargetResolution(context);

                    Builder builder = ImageLoaderApi.Default.fromContext(context);
                    builder.setUrl(url);
                    builder.setSize(screenWidthHeight[0], screenWidthHeight[1]);
                    builder.setListener(new ImageWrapperListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap, Drawable drawable) {
                            loadingLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            loadingLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                        }
                    });
                    builder.into(photoView);

                }
            });
        }
    }
    private Context context;
    private LayoutInflater inflater;
    private int width;
    private int height;
    /**
     * Each entry must hold a non-null "url" value, since instantiateItem calls toString on it; the
     * list is kept as passed, not copied, so getCount follows later changes to it.
     */
    ArrayList<HashMap<String, Object>> items;
    /**
     * width and height size only the thumbnail; values of 0 or below are replaced the first time a
     * page is built.
     */
    public IndexImageViewPagerAdapter(Context context,ArrayList<HashMap<String, Object>> data,int width,int height){
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = data;
        this.width=width;
        this.height=height;
    }

    /**
     * Removes the view that instantiateItem returned, which is also the page object.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        L.verbose(this,"xie image viewpagercount"+items.size());
        return items.size();
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        L.debug(this,"instantiateItem()");
        View view = inflater.inflate(R.layout.index_image_viewer_layout, null);
        final PhotoView photoView = (PhotoView)view.findViewById(R.id.imageview);
        final ImageViewPager imageViewPager = (ImageViewPager) container;

        photoView.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between no zoom and 2x, animated; any zoom above 1x, pinch
                // zoom included, goes back to 1x.
                if (photoView.getScale() > 1f) {
                    photoView.setScale(1f, true);
                } else {
                    photoView.setScale(2f, true);
                }
                return true;

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is handed to the hosting pager rather than handled here.
                imageViewPager.dispatchLeftClick();
                return true;

            }
        });
        final ViewHolder holder = new ViewHolder();
        holder.errorLayout = view.findViewById(R.id.load_error_layout);
        holder.loadingLayout = view.findViewById(R.id.loading_layout);
        holder.reloadButton = (Button) view.findViewById(R.id.reload_button);
        holder.photoView = photoView;
        HashMap<String, Object> item = items.get(position);
        holder.url = item.get("url").toString();

        // 加载清晰图
        int[] screenWidthHeight = ImgUtils.getTargetResolution(context);

        // Screen-sized load: the listener shows the loading layout while it runs and shows the
        // error layout only on failure.
        Builder builder = ImageLoaderApi.Default.fromContext(context);
        builder.setUrl(holder.url);
        builder.setSize(screenWidthHeight[0], screenWidthHeight[1]);
        builder.setListener(new ImageWrapperListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap, Drawable drawable) {
                holder.loadingLayout.setVisibility(View.GONE);
                holder.errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                holder.loadingLayout.setVisibility(View.GONE);
                holder.errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.errorLayout.setVisibility(View.GONE);
            }
        });
        builder.into(photoView);

        // fake_image sits inside the loading layout, so the thumbnail shows only while that layout
        // is visible.
        ImageView fakeImage = (ImageView) holder.loadingLayout.findViewById(R.id.fake_image);

        // 加载缩略图
        if(height <= 0 || width <= 0) {
            // A missing size falls back to a 200dp square; this writes the fields, so every later
            // page uses it too.
            defaultSize();
        }
        Builder thumbBuilder = ImageLoaderApi.Default.fromContext(context);
        thumbBuilder.setUrl(holder.url);
        thumbBuilder.setPlaceholderId(R.drawable.media_sender_pic_default);
        thumbBuilder.setSize(width, height);
        thumbBuilder.setAnimated(false);
        thumbBuilder.into(fakeImage);

        // The reload click is bound after the holder is filled, so its listener sees the url and
        // views.
        holder.bindReloadClick();
        view.setTag(holder);
        ((ViewPager) container).addView(view,0);
        // Returning the view itself lets isViewFromObject compare by identity.
        return view;
    }

    /**
     * unknown ratio image size.
     */
    private void defaultSize() {
        // Both sides become 200dp converted to pixels for this context.
        height = width = Utils.dipToPx(context, 200f);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View)object);
    }

    /**
     * No pager state is kept: restoreState ignores its input and saveState returns null.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * The update brackets do nothing; pages are added and removed directly in instantiateItem and
     * destroyItem.
     */
    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

}
