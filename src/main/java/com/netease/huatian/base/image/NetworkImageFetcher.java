/*
 * Collects display options in fields (size, placeholder, border, corner radius, fade-in) and, on
 * each display call, builds a request from ImageLoaderApi.Default and loads it into the ImageView.
 * Every instance display method goes through loadImage, so a setting applies to every later call.
 * The static helpers skip the fields and take everything as arguments. setPlaceholderRes and
 * setBitmap also overwrite the size with the placeholder's dimensions, so setSize must come after
 * them to take effect.
 */
package com.netease.huatian.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.base.adapter.ImageViewPagerAdapter;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;

@Deprecated
public class NetworkImageFetcher {
    /**
     * Stay at -1 until setSize, setPlaceholderRes or setBitmap sets them; loadImage passes them on
     * unchanged.
     */
    protected int width = -1, height = -1;
    protected Bitmap bitmap;
    private View view;
    private Context context;
    private boolean borderEnabled;
    private int borderWidth;
    private int placeholderRes;
    private Drawable placeholder;
    private int cornerRadius;
    private boolean imageFadeIn;

    @Deprecated
    public NetworkImageFetcher(Context context, int width, int height) {
        // With a null context it returns before setting anything, leaving context null and the
        // size at -1.
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        setSize(width, height);
    }

    @Deprecated
    public NetworkImageFetcher(Context context, Bitmap defaultBitmap) {
        // Only the application context is kept, so the fetcher holds no reference to an activity.
        this.context = context.getApplicationContext();
        setBitmap(defaultBitmap);
    }

    /**
     * Uses only its arguments and ignores every instance setting.
     */
    public static void displayImage(String url, ImageView iv, int placeholderRes, int width, int height) {
        final Builder drawer = ImageLoaderApi.Default.fromUrl(url);
        drawer.setSize(width, height);
        drawer.setFallbackResId(placeholderRes);
        drawer.into(iv);
    }

    public static void displayImageWithFlag(String url, ImageView iv, int placeholderRes, int width, int height, boolean useCenterCrop) {
        final Builder drawer = ImageLoaderApi.Default.fromUrl(url);
        drawer.setFallbackResId(placeholderRes);
        drawer.setSize(width, height);
        drawer.setCenterCrop(useCenterCrop);
        drawer.into(iv);
    }

    private void loadImage(String url, final ImageView iv, boolean centerCrop, boolean isThumb, ImageWrapperListener imageListener) {
        if (iv == null) {
            return;
        }

        final Builder drawer = ImageLoaderApi.Default.fromUrl(url);
        // A resource id takes precedence over the drawable placeholder when both are set.
        if (placeholderRes != 0) {
            drawer.setFallbackResId(placeholderRes);
        } else if (placeholder != null) {
            drawer.setPlaceholderDrawable(placeholder);
        }
        // The border settings reach the request only for thumbnails: borderWidth goes to
        // setTransformType and borderEnabled to setSkipMemory.
        if (isThumb) {
            drawer.setTransformType(borderWidth);
            drawer.setSkipMemory(borderEnabled);
        }
        drawer.setSize(width, height);
        drawer.setCenterCrop(centerCrop);
        drawer.setRoundRadius(cornerRadius);
        drawer.setThumbnail(isThumb);
        drawer.setFadeIn(imageFadeIn);

        drawer.setListener(imageListener);
        drawer.into(iv);
    }

    public void display(String url, ImageView imageview) {
        displayWithListener(url, imageview, false, false, null);
    }

    public void displayWithFlag(String url, ImageView imageview, boolean centerDrawBitmap) {
        displayWithListener(url, imageview, centerDrawBitmap, false, null);
    }

    public void displayWithOptions(String url, ImageView imageview, boolean centerDrawBitmap, boolean isThumb) {
        loadImage(url, imageview, centerDrawBitmap, isThumb, null);
    }

    public void displayWithListener(String url, ImageView imageview, boolean centerDrawBitmap, boolean isThumb, ImageWrapperListener imageListener) {
        loadImage(url, imageview, centerDrawBitmap, isThumb, imageListener);
    }

    public void setBorder(boolean enabled, int width) {
        this.borderEnabled = enabled;
        this.borderWidth = width;
    }

    /** The images this fetcher loads cross-fade in over the placeholder. */
    public void setImageFadeIn(boolean fadeIn) {
        this.imageFadeIn = fadeIn;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        // Decodes the resource only to read its dimensions; if decoding gives null, the size stays
        // as it was.
        bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderRes);
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setBitmap(Bitmap defaultBitmap) {
        // The drawable is set even when defaultBitmap is null, so loadImage has a placeholder to
        // use whenever no resource id is set.
        placeholder = new BitmapDrawable(context.getResources(), defaultBitmap);
        bitmap = defaultBitmap;
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setDownloadListener(ImageViewPagerAdapter.DownloadListener downloadListener) {
    }

    public void setAutoLoad(final boolean autoLoad) {
    }
}
