/*
 * Builds a header that stacks a fixed top image with a looping banner pager placed near its bottom
 * edge. setBanners and hideBanner switch the pager between visible and GONE and keep bannerList in
 * step with it. isBannerHidden needs both conditions, and onMeasure uses it to choose between
 * collapsedHeight and fullHeight plus bannerBottomMargin. On attach, child clipping is turned off
 * on this view and up to two ancestors, which lets children draw past their parents' bounds.
 */
package com.netease.huatian.module.loveclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.jsonbean.ClassData;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.view.RoundedImageView;
import com.netease.huatian.view.ViewPagerCursor;
import com.netease.huatian.widget.looppager.LoopViewPager;

import java.util.List;

public class LoveClassHeaderLayout extends ViewGroup implements LoopViewPager.PageListenerExtraProcess {
    private LoopViewPager<ImageView, ClassData.BannerData> loopPager;
    /**
     * Height of the top image; the whole header is this plus bannerBottomMargin while banners
     * show.
     */
    private int fullHeight;
    /**
     * Height used while the banner is hidden: fullHeight minus the pager height.
     */
    private int collapsedHeight;
    /**
     * Non-null only between a setBanners call with data and the next hideBanner; part of the
     * isBannerHidden test.
     */
    private List<ClassData.BannerData> bannerList;
    private static final int bannerBottomMargin = DpAndPxUtils.dpToPx(20);
    private ImageView imageView;

    public LoveClassHeaderLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(final Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setImageResource(R.drawable.love_class_header);
        final int screenWidth = SystemUtils.getScreenWidth();
        // For a 1080 px wide screen: round(0.9493333 * 1080) = 1025 px.
        fullHeight = Math.round(0.9493333f * screenWidth);
        addView(imageView, screenWidth, fullHeight);

        int padding = DpAndPxUtils.dpToPx(15);

        final int indicatorHeight = Math.round(screenWidth * 0.23188406f);
        // On the same screen, indicatorHeight = round(1080 * 0.23188406) = 250, so collapsedHeight
        // = 1025 - 250 = 775.
        collapsedHeight = fullHeight - indicatorHeight;
        loopPager = new LoopViewPager<ImageView, ClassData.BannerData>(context) {

            @Override
            protected ImageView createItemView(final ClassData.BannerData data) {
                RoundedImageView imageView = new RoundedImageView(getContext());
                imageView.setCornerRadius(DpAndPxUtils.dpToPx(5));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final Builder builder = ImageLoaderApi.Default.fromContext(context);
                builder.setUrl(data.getImageUrl());
                // Each banner image is requested at the pager slot size and center-cropped.
                builder.setSize(screenWidth, indicatorHeight);
                builder.setCenterCrop(true);
                builder.into(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a page routes to its activity URL, tagged with "from_ad".
                        Postcard postcard = Router.build(data.getActivityUrl());
                        postcard.setFrom("from_ad");
                        postcard.navigate(getContext());
                    }
                });
                return imageView;
            }
        };

        ViewPagerCursor cursor = new ViewPagerCursor(getContext());
        cursor.setIndicatorResources(R.drawable.welcome_page_cursor_normal, R.drawable.welcome_page_cursor_selected);
        loopPager.setCursorState(cursor);
        loopPager.setupAdapter();
        // Registers this view for the pager's extra page callbacks; onAutoScroll and onPageChanged
        // below are empty.
        loopPager.setListerClassName(this);
        loopPager.setPadding(padding, 0, padding, 0);
        addView(loopPager, screenWidth, indicatorHeight);
    }

    /**
     * Sets clipChildren on group, then on up to level more ancestors, stopping early at a parent
     * that is not a ViewGroup; level 2 reaches this view, its parent and its grandparent.
     */
    private void setClipChildrenUpTo(ViewGroup group, int level, boolean clipChild) {
        group.setClipChildren(clipChild);
        if (group.getParent() instanceof ViewGroup && level > 0) {
            setClipChildrenUpTo((ViewGroup)group.getParent(), level - 1, clipChild);
        }
    }

    public void setBanners(List<ClassData.BannerData> bannerList) {
        // Null or empty input hides the banner instead of showing an empty pager.
        if (bannerList == null || bannerList.isEmpty()) {
            hideBanner();
            return;
        }

        this.bannerList = bannerList;
        loopPager.setData(bannerList);
        loopPager.setVisibility(VISIBLE);
    }

    public void hideBanner() {
        bannerList = null;
        if (loopPager != null) {
            loopPager.setVisibility(GONE);
        }
    }

    public boolean isBannerHidden() {
        // A null bannerList alone is not enough: the pager must also be GONE, and only hideBanner
        // sets that here.
        return bannerList == null && loopPager != null && loopPager.getVisibility() == View.GONE;
    }

    @Override
    public void onAutoScroll() {

    }

    @Override
    public void onPageChanged() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //关闭自身及上两级父布局的裁剪
        setClipChildrenUpTo(this, 2, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        if (loopPager != null && loopPager.getVisibility() != View.GONE) {
            // The pager is centered horizontally and its bottom sits bannerBottomMargin above the
            // header bottom. At full height, with the pager measured at indicatorHeight, pagerTop
            // works out to fullHeight - indicatorHeight, e.g. 775 on a 1080 px screen.
            int pagerLeft = (width - loopPager.getMeasuredWidth()) / 2;
            int pagerTop = height - loopPager.getMeasuredHeight() - bannerBottomMargin;
            loopPager.layout(pagerLeft, pagerTop, pagerLeft + loopPager.getMeasuredWidth(),
                    pagerTop + loopPager.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Width follows the top image. When hidden, the header is given collapsedHeight, although
        // the image is still laid out at its full measured height.
        setMeasuredDimension(imageView.getMeasuredWidth(), isBannerHidden() ? collapsedHeight : fullHeight + bannerBottomMargin);
    }
}
