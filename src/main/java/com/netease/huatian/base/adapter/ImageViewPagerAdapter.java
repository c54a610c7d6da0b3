package com.netease.huatian.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.service.imageloader.ImageWrapperListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pages of the photo viewer: one photo per page from its "url". A photo whose "unlocked" is
 * false is not shown until it is unlocked; a tap on its page asks the unlock listener. The page on
 * screen is kept for saving its picture.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    /**
     * Told when a page's picture starts and ends loading; the token is the page's position.
     */
    public interface DownloadListener {
        default void onDownloadStart(Object token) {
        }

        default void onDownloadFinish(Object token) {
        }
    }

    public interface UnlockClickListener {
        void unlockImage(int position);
    }

    private final Context context;
    private final ArrayList<HashMap<String, Object>> photos;
    private DownloadListener downloadListener;
    private UnlockClickListener unlockClickListener;
    private View currentView;

    public ImageViewPagerAdapter(Context context, ArrayList<HashMap<String, Object>> photos) {
        this.context = context;
        this.photos = photos != null ? photos : new ArrayList<HashMap<String, Object>>();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setUnlockClickListener(UnlockClickListener unlockClickListener) {
        this.unlockClickListener = unlockClickListener;
    }

    /**
     * The page on screen, or null before the first page is shown.
     */
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are built again after a change, so an unlocked photo shows at once
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.image_viewer_layout, container, false);
        // the gallery finds the page of an unlocked photo by this tag (spelled as it looks it up)
        page.setTag("positon" + position);
        ImageView image = (ImageView) page.findViewById(R.id.imageview);
        HashMap<String, Object> photo = photos.get(position);
        Object unlocked = photo.get("unlocked");
        if (unlocked instanceof Boolean && !(Boolean) unlocked) {
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unlockClickListener != null) {
                        unlockClickListener.unlockImage(position);
                    }
                }
            });
        } else if (image != null) {
            Object url = photo.get("url");
            NetworkImageFetcher fetcher = new NetworkImageFetcher(context, -1, -1);
            fetcher.displayWithListener(url == null ? null : url.toString(), image, false, false,
                    new ImageWrapperListener() {
                        @Override
                        protected void onLoadingStarted(String imageUri, View view) {
                            if (downloadListener != null) {
                                downloadListener.onDownloadStart(position);
                            }
                        }

                        @Override
                        protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage,
                                                         Drawable loadedDrawable) {
                            if (downloadListener != null) {
                                downloadListener.onDownloadFinish(position);
                            }
                        }
                    });
        }
        container.addView(page);
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (currentView == object) {
            currentView = null;
        }
    }
}
