/*
 * Builds a riches screen with a collapsing app bar and a child MyRichesFragment in the content
 * area below it. The app bar holds a ViewPager of banner cards: a coin card, plus a key card when
 * isVip is false. Scrolling the app bar fades in the toolbar colour and, past a threshold, swaps
 * the status bar mode and toolbar icon style. Selecting a banner page moves the child fragment's
 * pager to the same index. updateCoin and updateKey fill the cards through views the adapter has
 * already instantiated, and updateCoin also drives a bottom bar that counts unreceived coins and
 * opens the welfare route.
 */
package com.netease.huatian.module.profile.riches;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.view.MyPopupWindow;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.jsonbean.JSONVipBanner;
import com.netease.huatian.module.profile.riches.bean.JSONCoin;
import com.netease.huatian.module.profile.riches.bean.JSONKey;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.indicator.ScaleRectangleNavigator;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.huatian.widget.view.common.CommonToolbar;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

@RouteNode
public class NewRichesFragment extends BaseWidgetFragment implements View.OnClickListener {

    /**
     * True only when VipUtils.getVipType() returns 8; it fixes the banner count (1 or 2) and
     * whether mPage is applied.
     */
    private boolean isVip;
    private BannerAdapter bannerAdapter;
    private MyRichesFragment myRichesFragment;
    /**
     * Latest data passed to updateCoin; while null, the tip popup falls back to a fixed text and
     * page selection keeps the bottom bar hidden.
     */
    private JSONCoin coin;

    private View coinBottomView;
    private TextView coinBottomText;
    /**
     * Filled by Router.inject from the "page" argument and used only as the starting banner page.
     */
    @Autowired
    int mPage;
    /**
     * Resolved once; applyScrollFraction masks its alpha channel with the scroll-derived alpha.
     */
    private final int toolbarColor = ResUtil.getColor(R.color.action_bar_color);

    /**
     * Shared by the coin card's help icon and its charge text, which bindCoinBanner wires to it.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_how:
                    String tips = coin == null ? "系统将优先使用快到期的花田币" : coin.getTips();
                    // Shows the tip text in a popup anchored to the tapped icon.
                    MyPopupWindow.showTextPopup(getActivity(), tips, null, -2, -2,
                        view, -168,
                        0,
                        R.drawable.riches_pop_bg,
                        14
                    );
                    break;
                case R.id.tv_charge:
                    // Opens the coin list route with a purchase-source tag and showHTCoin set to
                    // false.
                    Postcard postcard = Router.build("coin/coinList");
                    postcard.withString("buyfrom", "charge_coin_profile");
                    postcard.withBoolean("showHTCoin", false);
                    postcard.navigate(getActivity());
                    break;
            }
        }
    };
    private FrameLayout contentLayout;
    private CommonToolbar toolbar;
    private ImageView coverImage;
    /**
     * Starts true so that the first applyScrollFraction(0f) computes light = false, sees a change
     * and applies the expanded-state status bar mode, back icon and title colour.
     */
    private boolean isStatusBarLight = true;
    private ViewPager viewPager;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_riches;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // Must run before BannerAdapter is created, because getCount reads isVip.
        isVip = 8 == VipUtils.getVipType();
        // Fills mPage from the arguments before it is read at the end of this method.
        Router.inject(this);

        toolbar = (CommonToolbar) findView(R.id.widget_toolbar);
        toolbar.initView();
        setToolbar(toolbar);
        setupToolbar();
        toolbar.setTitle(ResUtil.getString(R.string.profile_my_riches));

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findView(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);

        bindScrollTitle();

        // Needs toolbar assigned first; sets the fully transparent expanded-state look before any
        // scroll event arrives.
        applyScrollFraction(0f);

        contentLayout = (FrameLayout) findView(R.id.content_layout);
        CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) contentLayout.getLayoutParams();
        // Lays the content out below the AppBarLayout and scrolls it together with the app bar.
        clp.setBehavior(new AppBarLayout.ScrollingViewBehavior());

        myRichesFragment = new MyRichesFragment();
        // The child receives the same arguments Bundle; commitAllowingStateLoss does not throw if
        // the activity state was already saved.
        myRichesFragment.setArguments(getArguments());
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, myRichesFragment);
        fragmentTransaction.commitAllowingStateLoss();

        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setTranslucent(getActivity(), toolbar);
            StatusBarCompat.setLightMode(getActivity());//改变状态栏字体颜色
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);//改变状态栏的背景色
        }

        viewPager = (ViewPager) findView(R.id.view_pager);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // Pushes the pager below the toolbar's top padding.
        params.topMargin = toolbar.getPaddingTop();
        float margin = DpAndPxUtils.dpToPx(16) * 2f;
        // The negative page margin overlaps neighbouring pages so they peek in at the sides. For
        // example, at 1 px per dp on a 360 px screen: margin = 32, mw = 328, 328*60/700 = 28, so
        // the margin is -(32 + 28 + 5) = -65.
        float mw = SystemUtils.getScreenWidth() - margin;
        //设置间距和缩放的幅度
        viewPager.setPageMargin(-((int) margin + (int) (mw * 2 * 30 / 700f) + DpAndPxUtils.dpToPx(5)));
        //设置缩小效果
        viewPager.setPageTransformer(true, new MyPageTransformer());
        //设置适配器
        bannerAdapter = new BannerAdapter(getContext());
        viewPager.setAdapter(bannerAdapter);
        // With at most two pages and a limit of 3, no page is destroyed after creation, so the
        // adapter's views entries stay attached to the pager.
        viewPager.setOffscreenPageLimit(3);

        coverImage = (ImageView) findView(R.id.iv_cover);
        // Keeps a 750:552 ratio; a 1080 px wide screen gives 794 px.
        int height = (int) (DpAndPxUtils.getScreenWidth() * 552.0f / 750f);
        coverImage.getLayoutParams().height = height;
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setPlaceholderId(R.drawable.bg_my_rich);
        builder.setSize(DpAndPxUtils.getScreenWidth(), height);
        builder.into(coverImage);

        // The banner pager is the cover height minus the toolbar top padding, the toolbar height
        // and 20dp, so it fits below the toolbar inside the cover.
        height -= toolbar.getPaddingTop() + ResUtil.getDimensionPixelSize(R.dimen.widget_toolbar_height) + DpAndPxUtils.dpToPx(20);
        viewPager.getLayoutParams().height = height;

        MagicIndicator indicator = (MagicIndicator) findView(R.id.magic_indicator);
        // A single page (the VIP case) needs no indicator; INVISIBLE still keeps its space in the
        // layout.
        if (bannerAdapter.getCount() <= 1) {
            indicator.setVisibility(View.INVISIBLE);
        } else {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.leftMargin = (int) (DpAndPxUtils.getScreenWidth() / 5f);
            //创建ViewPager指示器
            ScaleRectangleNavigator indicàtorNavigator = new ScaleRectangleNavigator(getContext());
            //设置指示器的大小
            indicàtorNavigator.setNormalRadius(DpAndPxUtils.dpToPx(5));
            indicàtorNavigator.setCircleCount(bannerAdapter.getCount());
            indicàtorNavigator.notifyDataSetChanged();
            indicàtorNavigator.setNormalCircleColor(Color.WHITE);
            indicàtorNavigator.setSelectedCircleColor(SelectorUtil.withAlpha(Color.WHITE, 0.6f));
            indicàtorNavigator.setCircleClickListener(new ScaleRectangleNavigator.OnCircleClickListener() {
                @Override
                public void onCircleClick(int index) {
                    viewPager.setCurrentItem(index);
                }
            });
            indicator.setNavigator(indicàtorNavigator);
            // Forwards the pager's scroll and selection events to the indicator.
            ViewPagerHelper.bind(indicator, viewPager);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the banner index onto the child's pager, skipped while the child is
                // detached or has no pager yet.
                if (!myRichesFragment.isDetached() && myRichesFragment.getViewPager() != null)
                    myRichesFragment.getViewPager().setCurrentItem(position);
                if (null != coinBottomView) {
                    // The bottom bar appears only on the coin page, and only after coin data
                    // arrives with a positive unreceived count.
                    coinBottomView.setVisibility(position == 0 && coin != null && coin.getNotReceivedCount() > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Ignored for VIP users, who have only one page; ViewPager clamps indexes past the last
        // page to the last page.
        if (!isVip && mPage > 0) {
            viewPager.setCurrentItem(mPage);
        }
    }

    /**
     * A count of zero or less hides the bar if it is showing. Otherwise the bar is inflated lazily
     * on first use, and only when the root view is a FrameLayout; with any other root nothing is
     * shown.
     */
    private void showBottomCoin(int count) {
        if (count <= 0) {
            if (null != coinBottomView && coinBottomView.getVisibility() == View.VISIBLE) {
                coinBottomView.setVisibility(View.GONE);
            }
            return;
        }
        ViewGroup parent = (ViewGroup) getRootView();
        if (coinBottomView == null && parent instanceof FrameLayout) {
            // With a parent given, inflate attaches the layout and returns the parent, so
            // findViewById searches the parent to reach the bar.
            coinBottomView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_layout_tab_coin_bottom, parent).findViewById(R.id.bottom_layout);
            coinBottomText = coinBottomView.findViewById(R.id.bottom_tv_coin);
            coinBottomView.setOnClickListener(this);
        }
        if (coinBottomView != null) {
            // Colours the count inside the formatted string starting at offset 3; a count of "12"
            // colours characters 3 and 4.
            setColoredText(coinBottomText, R.string.my_riches_get_coin_count, 3,
                String.valueOf(count));
            coinBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats formatRes with count and colours count.length() characters starting at index; a null
     * count leaves the text unchanged.
     */
    private void setColoredText(TextView tv, int formatRes, int index, String count) {
        if (count == null) {
            return;
        }
        String message = getResources().getString(formatRes, count);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new ForegroundColorSpan(0xfff5a623),
            index, index + count.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spannableString);

    }

    private void bindScrollTitle() {
        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // 0 when fully expanded, 1 when fully collapsed; an offset of -150 with a scroll
                // range of 300 gives 0.5.
                float fraction = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                applyScrollFraction(fraction);
                Log.d("test", "fraction : " + fraction);
            }
        });
    }

    private void applyScrollFraction(float fraction) {
        // Example: a fraction of 0.5 gives round(127.5) = 128, so the mask is 0x80FFFFFF, and an
        // opaque toolbar colour keeps its RGB at alpha 0x80.
        int alpha = Math.round(fraction * 0xff);
        int toolbarColor = ((alpha << 24) | 0xffffff) & this.toolbarColor;
        toolbar.setBackgroundColor(toolbarColor);

        // Styles change only when the fraction crosses 0.625, not on every offset event.
        boolean light = fraction > 0.625f;
        if (isStatusBarLight != light) {
            isStatusBarLight = light;
            if (isStatusBarLight) {
                StatusBarCompat.setDarkMode(getActivity());
            } else {
                StatusBarCompat.setLightMode(getActivity());
            }
            // Swaps the back icon and title colour resources to match the new status bar mode.
            toolbar.setNavigationIcon(isStatusBarLight ? R.drawable.base_action_bar_back_new : R.drawable.base_action_bar_back);
            toolbar.setTitleTextColor(getResources().getColorStateList(isStatusBarLight ? R.color.actionbar_button_black : R.color.actionbar_button_white).getDefaultColor());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the bottom coin bar registers this listener in this class, so any click opens the
        // welfare route.
        view.getId();
        Router.build("mywelfare").navigate(getActivity());
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Requires a non-null coin, since getNotReceivedCount is called on it; the stored value is
     * read later by the tip popup and by page selection.
     */
    public void updateCoin(JSONCoin coin) {
        this.coin = coin;
        bindCoinBanner(coin);
        showBottomCoin(coin.getNotReceivedCount());
    }

    private void bindCoinBanner(JSONCoin coin) {
        // Page 0 may not be instantiated yet, for example before the pager's first layout; in that
        // case the card is left unfilled.
        View itemView = bannerAdapter.views.get(0);
        if (itemView  == null) {
            return;
        }
        ImageView howIcon = itemView.findViewById(R.id.img_how);
        howIcon.setVisibility(View.VISIBLE);
        howIcon.setOnClickListener(headerClickListener);
        TextView tvCoin = itemView.findViewById(R.id.tv_coin);
        TextView tvSubText = itemView.findViewById(R.id.tv_desc);
        TextView tvCharge = itemView.findViewById(R.id.tv_charge);
        tvCharge.setOnClickListener(headerClickListener);
        tvCoin.setText(String.valueOf(coin.getBalance()));
        // Details are shown only when there is a donated balance and the details text is
        // non-empty. A zero donated and total balance shows a fixed message. Any other case hides the line
        // but keeps its space.
        if (coin.getDonatedBalance() > 0 && null != coin.getBalanceDetails() && !coin.getBalanceDetails().isEmpty()) {
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText(coin.getBalanceDetails());
        } else if(coin.getDonatedBalance() == 0 && coin.getBalance() == 0){
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText("当前没有花田币哦～");
        } else {
            tvSubText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the key card; nothing happens when that page does not exist, as in the VIP case with a
     * single page.
     */
    public void updateKey(JSONKey keyTabInfo) {
        bindKeyBanner(keyTabInfo);
    }

    private void bindKeyBanner(JSONKey key) {
        // For VIP users position 1 is never instantiated, so get(1) is null and the method
        // returns.
        View itemView = bannerAdapter.views.get(1);
        if (itemView  == null) {
            return;
        }
        ImageView howIcon = itemView.findViewById(R.id.img_how);
        howIcon.setVisibility(View.INVISIBLE);
        TextView tvSubText = itemView.findViewById(R.id.tv_desc);
        // Key cards have no charge action, so this hides it even if the layout shows it.
        itemView.findViewById(R.id.tv_charge).setVisibility(View.GONE);
        TextView tvCoin = itemView.findViewById(R.id.tv_coin);
        // Also stores the available key count in the static KeyTabFragment.keyCount, which is then
        // shared with that class.
        tvCoin.setText(String.valueOf(KeyTabFragment.keyCount = key.getKeyAvaliable()));
        if (null != key.getKeyAvaliableDetails() && !key.getKeyAvaliableDetails().isEmpty()) {
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText(key.getKeyAvaliableDetails());
        } else {
            tvSubText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scale given to pages outside the [-1, 1] range so they are reset once they are off screen.
     */
    private static float defaultScale;
    static {
        defaultScale = 1.0f;
    }

    /**
     * Scales a page to 1 - |position| / 5 inside [-1, 1], so the centred page is full size and its
     * neighbours shrink to 0.8. For example, position -0.5 gives 0.9.
     */
    public static class MyPageTransformer implements ViewPager.PageTransformer {


        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {
                //当view已经不可见时
                page.setScaleX(defaultScale);
                page.setScaleY(defaultScale);
            } else if (position <= 0) {
                //left view
                float scaleFactor = (1 + position / 5f);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else if (position <= 1) {
                //right view
                float scaleFactor = (1 - position / 5f);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                //当view已经不可见时
                page.setScaleX(defaultScale);
                page.setScaleY(defaultScale);
            }
        }
    }

    /**
     * Creates the banner cards and records each one in views by position so that bindCoinBanner
     * and bindKeyBanner can reach them.
     */
    private class BannerAdapter extends PagerAdapter implements View.OnClickListener {

        ArrayList<JSONVipBanner> banners;
        Context context;
        LayoutInflater inflater;
        SparseArray<View> views;

        public BannerAdapter(@NonNull Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            views = new SparseArray<>();
        }

        @Override
        public int getCount() {
            // One coin card for VIP users, otherwise a coin card and a key card.
            return isVip ? 1 : 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key object is the item view itself, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }

            // Acts only on views carrying an Integer tag, which is used as the index into banners.
            Router.build(banners.get((int) view.getTag()).targetUrl).navigate(context);
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.item_my_rich_banner, container, false);
            ((ImageView) itemView.findViewById(R.id.header_bg)).setBackgroundResource(position == 0 ? R.drawable.riches_htb_banner : R.drawable.riches_key_banner);
            TextView textView = itemView.findViewById(R.id.tv_coin);
            // The coin icon is a 20dp square; the key icon is 25dp tall and 0.64 times as wide, so
            // 16 px at 1 px per dp.
            Drawable dw = ResUtil.getDrawable(position == 0 ? R.drawable.icon_riches_coin : R.drawable.icon_riches_key);
            if (dw != null) {
                if (position == 0) {
                    int h = DpAndPxUtils.dpToPx(20);
                    dw.setBounds(0, 0, h, h);
                } else {
                    int h = DpAndPxUtils.dpToPx(25);
                    dw.setBounds(0, 0, (int) (h * 0.64f), h);
                }
                // setCompoundDrawables uses the bounds as set, which is why setBounds must run
                // first.
                textView.setCompoundDrawables(dw, null, null, null);
            }
            itemView.findViewById(R.id.tv_charge).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            container.addView(itemView);
            // Overwrites any earlier view stored for the same position.
            views.put(position, itemView);
            return itemView;
        }
    }
}
