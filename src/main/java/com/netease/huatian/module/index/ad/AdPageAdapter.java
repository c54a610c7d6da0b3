/*
 * Turns a list of banner entries into ViewPager pages, each an image inside a FrameLayout that
 * loads its picture through a shared image fetcher and opens the banner's target when tapped.
 * setTopAds and setBanners refill the list from two different JSON shapes. With two or more
 * entries getCount reports a hundredfold virtual count so the pager can scroll as a loop, and
 * instantiateItem maps each virtual position back onto the list with a modulo. getCount also
 * stores the real entry count in pageCount, so getPageCount is only current once the pager has
 * asked for the count.
 */
package com.netease.huatian.module.index.ad;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.JiaoYou;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONDateHomeList;
import com.netease.huatian.jsonbean.JSONTopAd;
import com.netease.huatian.utils.ImgUtils;

import java.util.ArrayList;

public class AdPageAdapter extends PagerAdapter {
    private ArrayList<AdBean> ads = new ArrayList<AdBean>();
    private Context context;
    private int width = 0;
    private int height = 0;
    private PageClickListener clickListener;
    /**
     * Real number of entries, refreshed only as a side effect of getCount; it stays 0 until the
     * pager first calls getCount.
     */
    private int pageCount;
    protected NetworkImageFetcher imageFetcher;

    public interface PageClickListener {
        public void onItemClick(String title, String url, int position);
    }

    public AdPageAdapter(Context context, int width, int height, PageClickListener listener) {
        init(context, width, height);
        clickListener = listener;
    }

    private void init(Context context, int width, int height) {
        this.context = context;
        this.height = height;
        this.width = width;
        // The fetcher shows the banner placeholder drawable and is given the page dimensions
        // through setSize.
        imageFetcher = new NetworkImageFetcher(AppUtil.getApplication(),
                ImgUtils.decodeResourceSafe(AppUtil.getApplication().getResources(), R.drawable.banner_icon));
        imageFetcher.setAutoLoad(false);
        imageFetcher.setSize(width, height);
    }

    /**
     * True only for a non-empty target whose path begins with the invite upgrade page; a click on
     * such a banner sends one extra statistic.
     */
    private boolean isInviteUpgradeBanner(AdBean ad) {
        return ad != null && !TextUtils.isEmpty(ad.targetUrl)
                && JiaoYou.pathStartsWith(ad.targetUrl, "/wap/upgrade/showInviteUpgrade.html");
    }

    /**
     * Public so a subclass can supply its own ImageView; FrameLayout params already on it are
     * kept, otherwise instantiateItem gives it width by height.
     */
    public ImageView createImageView(Context context) {
        ImageView image = new ImageView(context);
        return image;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.removeView((View) object);
    }

    @Override
    public int getCount() {
        pageCount = ads.size();
        // With 0 or 1 entries the real count is returned, so a single banner cannot be swiped;
        // with 3 entries the pager sees 300 positions.
        return (ads.size() < 2) ? ads.size() : ads.size() * 100;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Virtual position to list index, e.g. position 151 with 3 entries gives index 1.
        final int index = position % ads.size();
        final AdBean ad = ads.get(index);
        FrameLayout root = new FrameLayout(context);
        ImageView imageView = createImageView(context);
        if (imageView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            root.addView(imageView, imageView.getLayoutParams());
        } else {
            root.addView(imageView, new FrameLayout.LayoutParams(width, height));
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageFetcher.displayWithFlag(ad.imageUrl, imageView, true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the real index first; navigation to the target then happens
                // whether or not a listener is set.
                if (clickListener != null) {
                    clickListener.onItemClick(ad.title, ad.targetUrl, index);
                }
                final Context context = v.getContext();
                final Postcard postcard = Router.build(ad.targetUrl);
                postcard.setFrom("from_ad");
                postcard.navigate(context);
                if (isInviteUpgradeBanner(ad)) {
                    SimpleStatics.reportUserEvent(context, "invite", "homepage_banner_click");
                }
            }
        });
        // The FrameLayout is both the page view and the key object, which isViewFromObject
        // compares by identity and destroyItem removes.
        container.addView(root, 0);
        return root;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // list replaced by setTopAds or setBanners is shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * Replaces the whole list; the pager sees the new entries only after notifyDataSetChanged.
     */
    public void setTopAds(ArrayList<JSONTopAd> tops) {
        ads.clear();
        for (JSONTopAd top : tops) {
            AdBean ad = new AdBean();
            ad.imageUrl = top.imgUrl;
            ad.targetUrl = top.targetUrl;
            ad.title = top.title;
            ads.add(ad);
        }
    }

    /**
     * Same as setTopAds, but the picture comes from picUrl.
     */
    public void setBanners(ArrayList<JSONDateHomeList.JSONBanner> tops) {
        ads.clear();
        for (JSONDateHomeList.JSONBanner top : tops) {
            AdBean ad = new AdBean();
            ad.imageUrl = top.picUrl;
            ad.targetUrl = top.targetUrl;
            ad.title = top.title;
            ads.add(ad);
        }
    }

}
