/*
 * Runs the purchase screen for the membership whose vip type is 8. It loads prices, wraps each
 * product into a price row, and binds the banners, privilege grid, expiry tip, price list and buy
 * button. requestData is the hub: it fetches and prepares prices off the main thread, then on the
 * main thread runs initViews (once) and bindPrice, while the user balance arrives separately
 * through bindBalance. Tapping buy either creates an order through CreateVipOrderTask and opens
 * the pay sheet, or, for a free-trial renewal row, fetches a signing URL and opens it. The banner
 * pager and the scroll listener share bgColor, which tints the banner backdrop, toolbar and status
 * bar.
 */
package com.netease.huatian.module.trade;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.base.webview.AnimateScroller;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSNOPrivilege;
import com.netease.huatian.jsonbean.JSNOVipPrice;
import com.netease.huatian.jsonbean.JSNOVipProduct;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONVipBanner;
import com.netease.huatian.jsonbean.JSONVipInfo;
import com.netease.huatian.jsonbean.PurchaseElkBean;
import com.netease.huatian.jsonbean.PurchaseVipElkBean;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.bean.PayOrderBean;
import com.netease.huatian.module.trade.bean.RenewPayBean;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CountDownTextView;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.indicator.ScaleRectangleNavigator;
import com.netease.huatian.view.widget.VerticalImageSpan;
import com.netease.huatian.widget.cycleviewpager.CycleViewPager;
import com.netease.huatian.widget.cycleviewpager.MyViewPager;
import com.netease.huatian.widget.fragment.StateFragment;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.DividerItemDecoration;
import com.netease.huatian.widget.recyclerview.GridDividerItemDecoration;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.huatian.widget.view.common.CommonToolbar;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import net.lucode.hackware.magicindicator.MagicIndicator;

@RouteNode
public class VipMemberProductFragment extends StateFragment implements View.OnClickListener {

    /**
     * These views are looked up in initViews, which runs only after the first successful load, so
     * they stay null while the loading state is shown.
     */
    private TextView tvBannerTitle;
    private RecyclerView priceRecycler;
    private RecyclerView privilegeRecycler;
    private TextView tvExpireTip;
    private TextView btnBuy;
    private TextView btnHtCoin;
    private CycleViewPager bannerPager;
    private CommonToolbar toolbar;
    private View statusBarView;
    private TextView tvBottomTip;

    /**
     * Backdrop behind the banner pager; setBgColor recolours it and initViews gives it a rounded
     * bottom-left corner.
     */
    private GradientDrawable bannerBackground;
    private NestedScrollView scrollView;
    /**
     * True once scroll progress passes 0.4; while true, setBgColor leaves the toolbar and status
     * bar alone so the scrolled toolbar colour is not overwritten by banner colours.
     */
    private boolean isScrolledPast = false;
    /**
     * Shared by the banner page listener, which blends between banner colours, and the scroll
     * listener, which blends from bgColor toward the toolbar colour.
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Current banner colour, starting at the int default; setBgColor returns early when asked for
     * the same value.
     */
    private int bgColor;
    private PayPriceAdapter priceAdapter;
    /**
     * Argument "vipfrom"; getIntroduction and showExpireTip compare it against fixed source keys,
     * so it must stay non-null.
     */
    private String fromSource = "";
    /**
     * Set in onFragmentViewCreated before the first load; it picks the intro order in
     * showExpireTip and the buy button text for plain rows.
     */
    private boolean isVip;
    /**
     * Sent with the price request; the second field is reported in statistics and copied into each
     * pay order.
     */
    private String vipNewFrom;
    private String buyFrom;
    private ScaleRectangleNavigator navigator;
    private PayBannerAdapter bannerAdapter;
    /**
     * Set by bindPrice when the egg activity status is 1; onBuyingSvipSuccess then closes the
     * screen instead of reloading.
     */
    private boolean hasEggActivity = false;
    /**
     * Type-8 entry from the latest bindPrice; the renew popup link reads its vipRenew.
     */
    private JSONVipInfo vipInfo;
    private PrivilegeAdapter privilegeAdapter;
    private TextView renewAgreementTv;
    /**
     * Created in initScrollAnimation; bindPrice also calls it directly to set the starting toolbar
     * colour before any scroll happens.
     */
    private AnimateScroller.OnScrollProgressChangedListener scrollListener;
    /**
     * Latest order task; each purchase replaces it and its previous status is only logged.
     */
    private VipMemberLoaders.CreateVipOrderTask createOrderTask;

    /**
     * Maps fromSource to the intro line for the expire tip area, testing keys in order so the
     * first match wins. Entries 0 and 3 of AnchorUtil.vipGuideEvents are compared with the
     * remaining literal keys. Any other source, including the default empty string, returns null,
     * which lets showExpireTip fall back to the server's expiry text.
     */
    private String getIntroduction() {
        if (fromSource.equals(AnchorUtil.vipGuideEvents[0])) {
            return getString(R.string.vip_open_indroduction);
        }
        if (fromSource.equals(AnchorUtil.vipGuideEvents[3])) {
            return getString(R.string.vip_open_indroduction_from_visitor);
        }
        if (fromSource.equals("love_list")) {
            return getString(R.string.love_no_svip_tips);
        }
        if (fromSource.equals("unlock_msg")) {
            return getString(R.string.unlock_svip_tips);
        }
        if (fromSource.equals("gift_list")) {
            return getString(R.string.gift_svip_tips);
        }
        if (fromSource.equals("send_svip_list")) {
            return getString(R.string.send_svip_gift_svip_tips);
        }
        if (fromSource.equals("prop_fragment")) {
            return getString(R.string.prop_fragment_svip_tips);
        }
        if (fromSource.equals("praise_list")) {
            return getString(R.string.praise_list_svip_tips);
        }
        if (fromSource.equals("praise_list_by_me")) {
            return getString(R.string.praise_list_by_me_svip_tips);
        }
        if (fromSource.equals("peach_list")) {
            return getString(R.string.vip_open_indroduction_from_peach_list_nearby);
        }
        if (fromSource.equals("daily_recommend")) {
            // Uses the female pronoun for male users and the male one otherwise, so the line names
            // the other gender.
            String userType = GenderUtils.isMale() ? "她" : "他";
            return String.format("开通会员，马上和今日最荐的%s畅聊", userType);
        }
        if (fromSource.equals("recommend_middle")) {
            return "开通会员，让更多异性看到你";
        }
        if (fromSource.equals("recommend_bottom")) {
            return "开通会员，享多推荐50%异性";
        }
        if (fromSource.equals("recommend_radar")) {
            return "开通会员，魅力雷达榜优质用户任你撩";
        }
        if (fromSource.equals("message_condition")) {
            return "开通会员，聊天防骚扰高效又省心";
        }
        if (fromSource.equals("visit_no_state")) {
            return "开通会员，访问他人页面不留痕";
        }
        return null;
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    /**
     * Packs the three argument keys that handleArguments reads back, then launches
     * BaseFragmentActivity hosting this fragment; the key strings must match on both sides.
     */
    public static void startWithBuyFrom(Context context, String from, String vipNewFrom, String buyFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("vipfrom", from);
        bundle.putString("vipNewFrom", vipNewFrom);
        bundle.putString("buyfrom", buyFrom);
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                VipMemberProductFragment.class.getName(), "VipMemberBuyFragment", bundle, null,
                BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shortest entry point: no vipNewFrom, and the buy source becomes "svip_normal" through
     * startWithNewFrom.
     */
    public static void startFromSource(Context context, String from) {
        startWithNewFrom(context, from, null);
    }

    public static void startWithNewFrom(Context context, String from, String vipNewFrom) {
        startWithBuyFrom(context, from, vipNewFrom, "svip_normal");
    }

    /**
     * Reads the launch arguments, with defaults of "" for both source keys and "svip_normal" for
     * the buy source, then reports one entry event tagged with that buy source.
     */
    @Override
    protected void handleArguments(@NonNull Bundle savedInstanceState) {
        super.handleArguments(savedInstanceState);
        fromSource = BundleUtils.getStringOrDefault(savedInstanceState, "vipfrom", "");
        vipNewFrom = BundleUtils.getStringOrDefault(savedInstanceState, "vipNewFrom", "");
        buyFrom = BundleUtils.getStringOrDefault(savedInstanceState, "buyfrom", "svip_normal");

        SendStatistic.reportEvent("enter_purchase_svip", "pay", new PurchaseElkBean(buyFrom));
    }

    /**
     * Runs on the IO thread inside requestData, before bindPrice, and edits the response in place.
     * It takes the first entry with vipType 8, attaches a countdown offer to the first type-1
     * banner when the egg activity is active, then wraps each service product into a VipBean: type
     * 2 for the free-trial renewal product, 0 when a promotion text is present, 1 otherwise. When
     * no type-8 entry exists it changes nothing and bindPrice shows the error state.
     */
    private void buildServiceList(JSNOVipPrice data) {
        ArrayList<JSONVipInfo> list = data.vips;
        JSONVipInfo vip = null;
        if (list != null) {
            for (JSONVipInfo info : list) {
                if (info.vipType == 8) {
                    vip = info;
                    break;
                }
            }
        }

        if (vip == null) {
            return;
        }
        // Egg products keyed by their introduction text; a service product with the same
        // introduction later gets the egg product as its extra. If two egg products share an
        // introduction, the later one wins.
        Map<String, JSONVipInfo.EggActivity.EggActivityProduct> map = new HashMap<>();
        JSONVipInfo.EggActivity eggActivity = vip.eggActivity;
        if (eggActivity != null) {
            if (eggActivity.status == 1) {
                ArrayList<JSONVipBanner> banners = vip.bannerList;
                if (banners != null) {
                    for (JSONVipBanner banner : banners) {
                        if (banner.type == 1) {
                            // The offer starts now and lasts countdown seconds; for example, a
                            // countdown of 3600 ends one hour after this response is processed.
                            JSONVipBanner.VipSpecialOfferBean offer = new JSONVipBanner.VipSpecialOfferBean(eggActivity
                                    .title, System.currentTimeMillis(), eggActivity.countdown * 1000L);
                            banner.specialOfferBean = offer;
                            break;
                        }
                    }
                }
                // Only filled when the egg activity is active, so outside the activity every plain
                // and promotion row gets a null extra from the map.
                ArrayList<JSONVipInfo.EggActivity.EggActivityProduct> products = eggActivity.services;
                if (products != null) {
                    for (JSONVipInfo.EggActivity.EggActivityProduct product : products) {
                        if (product != null)
                            map.put(product.introduction, product);
                    }
                }
            }
        }

        ArrayList<JSONVipInfo.VipBean> exList = new ArrayList<>();
        int selectedIndex = 0;

        for (int i = 0; i < vip.serviceList.size(); i++) {
            JSNOVipProduct product = vip.serviceList.get(i);
            // Every product gets the entry's operation text, which startPurchase puts at the front
            // of the order description.
            product.buttonName = vip.opText;
            JSONVipInfo.VipBean bean = new JSONVipInfo.VipBean();
            bean.product = product;
            JSONVipInfo.VipFreeTrial trial = vip.vipFreeTrial;
            // A product is the renewal row only when its id equals the free trial's serviceId; at
            // most that one product matches.
            boolean isRenew = trial != null && trial.serviceId == product.id;
            if (isRenew) {
                bean.type = 2;
                if (TextUtils.isEmpty(product.priceDesc)) {
                    product.priceDesc = "免费";
                }
                // Stores the gap between the server expiry and the local clock so the adapter can
                // count down locally. Example: expiredTime 100000, countdown 60000, now 1000 gives
                // offset 39000; ten seconds later the adapter computes 100000 - 39000 - 11000 =
                // 50000, which is the countdown minus elapsed time.
                trial.offset = trial.expiredTime - trial.countdown - System.currentTimeMillis();
                bean.extra = trial;
            } else if (!TextUtils.isEmpty(product.getPromotionDesc()) && !TextUtils.isEmpty(product.getPromotionDesc
                    ().trim())) {
                bean.type = 0;
                bean.extra = map.get(product.introduction);
            } else {
                bean.type = 1;
                bean.extra = map.get(product.introduction);
            }
            if (i == vip.serviceList.size() - 1) {
                bean.isLastOne = true;
            } else {
                bean.isLastOne = false;
            }
            // No break, so if several products are marked selected the last one wins; with none
            // marked, row 0 is selected.
            if (product.selected == 1) {
                selectedIndex = i;
            }
            exList.add(bean);
        }
        vip.serviceSelectIndex = selectedIndex;
        vip.serviceWrapList = exList;
    }

    //创建会员订单回调
    private void handleCreateOrderResult(final HashMap<String, Object> result, String month, String buyForWhat) {
        // Code 1 builds a pay order and shows the pay sheet. Any other code, including a missing
        // code read as 0, reports a failure event and shows the server message unless ForbidenUtil
        // recognises the code.
        FragmentActivity activity = getActivity();
        PayOrderBean orderBean;
        int code = HashMapUtils.getInt(result, "code", 0);
        switch (code) {
            case 1:
                L.info(this, "VipMemberProductViewPageAdapter3 " + fromSource);
                orderBean = new PayOrderBean();
                Bundle arguments = new Bundle();
                arguments.putInt("order_type", 3);
                int rmb = HashMapUtils.getInt(result, "rmb", 0);
                int balance = HashMapUtils.getInt(result, "totalBalance", 0);
                // Amount still to pay after the coin balance, at 10 coins per yuan. Example: rmb
                // 30 and balance 120 give 30 - 12 = 18.0; balance 500 gives -20, clamped to 0.
                float diff = (float) (rmb - balance / 10.0);
                diff = diff > 0 ? diff : 0.00f;
                orderBean.dealId = HashMapUtils.getString(result, "dealId");
                orderBean.desc = buyForWhat;
                orderBean.orderType = 2;
                orderBean.buyFrom = this.buyFrom;
                orderBean.month = month;
                orderBean.isVipOrder = true;
                orderBean.balance = String.valueOf(balance);
                orderBean.payAmount = String.valueOf(diff);
                orderBean.rmb = String.valueOf(rmb);
                PayOrderHelper.showPayOrder(getActivity(), orderBean);
                break;
            default:
                if (!ForbidenUtil.isForbidenCode(code)) {
                    String apiErrorMessage = HashMapUtils.getString(result, "apiErrorMessage");
                    // The reported code is read again with a default of -1, so a response with no
                    // code is logged as -1 even though the switch saw 0.
                    SendStatistic.reportEvent("pay_vip_order_create_failed", "pay",
                            new ResponseElkBean()
                                    .setResponseCode(String.valueOf(HashMapUtils.getInt(result, "code", -1)))
                                    .setErrmsg(apiErrorMessage));
                    // Blank server messages produce no toast; the failure is still reported above.
                    if (Utils.isNotBlank(apiErrorMessage)) {
                        CustomToast.showThrottledShortText(activity, apiErrorMessage);
                    }
                }
                break;
        }
    }

    /**
     * Grid of privileges for the first privilege group; each cell shows title, description and an
     * icon loaded without centre-cropping.
     */
    private static class PrivilegeAdapter extends ListAdapter<JSNOPrivilege> {

        public PrivilegeAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = inflateItemView(R.layout.item_vip_member_privilege, parent);
            return new PrivilegeHolder(view);
        }

        public static class PrivilegeHolder extends ItemViewHolder<JSNOPrivilege> {
            ImageView iconIv;
            TextView titleTv;
            TextView descTv;

            public PrivilegeHolder(View itemView) {
                super(itemView);
                iconIv = (ImageView) findView(R.id.iv_icon);
                titleTv = (TextView) findView(R.id.tv_title);
                descTv = (TextView) findView(R.id.tv_desc);
            }

            @Override
            public void bindView(Context context, JSNOPrivilege t, int position) {
                super.bindView(context, t, position);
                titleTv.setText(t.title);
                descTv.setText(t.desc);

                Builder builder = ImageLoaderApi.Default.fromContext(context);
                builder.setUrl(t.icon);
                builder.setCenterCrop(false);
                builder.into(iconIv);
            }
        }
    }

    /**
     * Called on every bindPrice that has banners. A new adapter replaces the old one, but both
     * page listeners are added only on the first call, when bannerAdapter was still null, because
     * the pager keeps listeners and adding them again would run every callback twice. The
     * anonymous listener reads the bannerAdapter field, so it always folds positions by the
     * current banner count.
     */
    private void setupBanner(ArrayList<JSONVipBanner> banners) {
        boolean listenersAdded = bannerAdapter != null;
        bannerAdapter = new PayBannerAdapter(getContext());
        bannerAdapter.setBanners(banners);
        bannerPager.setAbstractCircleAdapter(bannerAdapter);
        if (!listenersAdded) {
            bannerPager.addOnPageChangeListener(pageChangeListener);
        }

        // The navigator is rebuilt on each call; bindPrice sets its circle count right after this
        // returns.
        MagicIndicator indicator = (MagicIndicator) findView(R.id.magic_indicator);
        navigator = new ScaleRectangleNavigator(getContext());
        navigator.setCircleClickListener(new ScaleRectangleNavigator.OnCircleClickListener() {
            @Override
            public void onCircleClick(int index) {
                bannerPager.setCurrentItem(index);
            }
        });
        indicator.setNavigator(navigator);

        if (listenersAdded) {
            return;
        }
        bannerPager.addOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Folds the pager's virtual position onto a banner index. For example, position
                // 1000003 with 4 banners maps to dot 3.
                indicator.onPageScrolled(position % bannerAdapter.getRealCount(), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position % bannerAdapter.getRealCount());
            }
        });
    }

    /**
     * Endless pager adapter: getCount reports Integer.MAX_VALUE and every virtual position is
     * folded by modulo onto the banner list. Each page is inflated fresh and its card is tagged
     * with the real index, so onClick can route to that banner's targetUrl.
     */
    private static class PayBannerAdapter extends CycleViewPager.CustomPageAdapter implements View
            .OnClickListener {
        LayoutInflater inflater;
        Context context;
        ArrayList<JSONVipBanner> banners;

        public PayBannerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            // With no banners there is no page to build, and this check also avoids taking a
            // modulo by zero.
            if (getRealCount() == 0) {
                return null;
            }
            int realPosition = position % getRealCount();
            View itemView = inflater.inflate(R.layout.item_vip_member_banner, container, false);
            CardView cardView = (CardView) itemView.findViewById(R.id.banner_card_view);
            cardView.setTag(realPosition);
            cardView.setOnClickListener(this);
            cardView.setRadius(DpAndPxUtils.dpToPx(6));
            ImageView ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            TextView tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);

            JSONVipBanner banner = banners.get(realPosition);
            // Only type-1 banners that got a special offer in buildServiceList show the timer.
            if (banner.type == 1 && banner.specialOfferBean != null) {
                CountDownTextView countDownTextView = (CountDownTextView) itemView.findViewById(R.id.tv_timer);
                countDownTextView.setVisibility(View.VISIBLE);
                JSONVipBanner.VipSpecialOfferBean offer = banner.specialOfferBean;
                // The end time is the offer's begin time plus its duration. If it has already
                // passed, the timer shows zeros and is not started.
                long end = offer.beginTime + offer.duration;
                long remaining = end - System.currentTimeMillis();
                if (remaining <= 0) {
                    updateCountDown(countDownTextView, 0);
                } else {
                    updateCountDown(countDownTextView, remaining);
                    countDownTextView.setOnTickListener(new CountDownTextView.CountDownTextViewListener() {
                        @Override
                        public void onStart2(TextView tvShow) {

                        }

                        @Override
                        public void onFinish(TextView tvShow) {
                            updateCountDown(tvShow, 0);
                        }

                        @Override
                        public void onTick(long leftTime, TextView tvShow) {
                            updateCountDown(tvShow, leftTime);
                        }
                    });
                    // Ticks once per second from the remaining milliseconds, and each tick
                    // rewrites the text through updateCountDown.
                    countDownTextView.start((int) remaining, 1000);

                }
            }

            if (!TextUtils.isEmpty(banner.title)) {
                tvTitle.setText(banner.title);
            } else {
                // INVISIBLE rather than GONE keeps the card layout the same whether or not the
                // banner has text.
                tvTitle.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(banner.desc)) {
                tvDesc.setText(banner.desc);
            } else {
                tvDesc.setVisibility(View.INVISIBLE);
            }

            Builder coverBuilder = ImageLoaderApi.Default.fromContext(context);
            coverBuilder.setUrl(banner.picUrl);
            // While the cover image loads, the card shows the banner's colour at 30 percent alpha.
            coverBuilder.setPlaceholderDrawable(new ColorDrawable(SelectorUtil.withAlpha(banner.getBgColor(), 0.3f)));
            coverBuilder.setCenterCrop(true);
            coverBuilder.into(ivCover);

            if (TextUtils.isEmpty(banner.iconUrl)) {
                ivIcon.setVisibility(View.INVISIBLE);
            } else {
                Builder iconBuilder = ImageLoaderApi.Default.fromContext(context);
                iconBuilder.setUrl(banner.iconUrl);
                iconBuilder.setCenterCrop(false);
                iconBuilder.into(ivIcon);
            }

            container.addView(itemView);
            return itemView;
        }

        /**
         * Splits milliseconds into hours, minutes and seconds without wrapping hours at 24.
         * Example: 90061000 ms is 90061 s, giving "25:01:01".
         */
        private void updateCountDown(TextView tv, long time) {
            long second = time / 1000;
            long ss = second % 60;
            long m = second / 60;
            long mm = m % 60;
            long h = m / 60;
            tv.setText(ResUtil.getFormattedString(R.string.vip_special_offer_timer_format, String.format(Locale.CHINA,
                    "%02d:%02d:%02d", h, mm, ss)));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * Replaces the list and tells the pager to refresh; getRealCount then reports the new
         * size.
         */
        public void setBanners(ArrayList<JSONVipBanner> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // The tag is the real banner index set in instantiateItem; views without a tag are
            // ignored.
            Object obj = v.getTag();
            if (obj == null) {
                return;
            }
            Router.build(banners.get((int) obj).targetUrl).navigate(context);
        }

        @Override
        public int getRealCount() {
            return banners == null ? 0 : banners.size();
        }

        public ArrayList<JSONVipBanner> getBanners() {
            return banners;
        }
    }

    /**
     * Price list adapter. It holds at most one CountDownTimer for the renewal row, and
     * onDestroyView cancels it through cancelCountDown.
     */
    private static class PayPriceAdapter extends ListAdapter<JSONVipInfo.VipBean> {

        private CountDownTimer countDownTimer;
        private OnCountDownFinishListener countDownFinishListener;

        public PayPriceAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = inflateItemView(R.layout.item_vip_member_price, parent);
            return new PayPriceHolder(view);
        }

        public void cancelCountDown() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        public void setCountDownFinishListener(OnCountDownFinishListener countDownFinishListener) {
            this.countDownFinishListener = countDownFinishListener;
        }

        /**
         * Inner, non-static holder so it can reach the adapter's timer, finish listener and
         * selection state.
         */
        public class PayPriceHolder extends ItemViewHolder<JSONVipInfo.VipBean> {

            TextView durationTv;
            TextView originPriceTv;
            TextView discountTv;
            TextView perDayTv;
            TextView timeLimitTv;
            TextView totalPriceTv;

            public PayPriceHolder(View itemView) {
                super(itemView);
                durationTv = (TextView) findView(R.id.tv_duration);
                originPriceTv = (TextView) findView(R.id.tv_origin_price);
                discountTv = (TextView) findView(R.id.tv_discount);
                perDayTv = (TextView) findView(R.id.tv_per_day);
                timeLimitTv = (TextView) findView(R.id.tv_time_limit);
                totalPriceTv = (TextView) findView(R.id.tv_total_price);

            }

            @Override
            public void bindView(Context context, JSONVipInfo.VipBean t, int position) {
                JSNOVipProduct vipProduct = t.product;
                durationTv.setText(vipProduct.introduction);
                if (!TextUtils.isEmpty(vipProduct.getPromotionDesc()) && !TextUtils.isEmpty(vipProduct
                        .getPromotionDesc().trim())) {
                    discountTv.setText(vipProduct.getPromotionDesc());
                    discountTv.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(vipProduct.priceDesc)) {
                    discountTv.setVisibility(View.GONE);
                } else {
                    discountTv.setText(vipProduct.priceDesc);
                    discountTv.setVisibility(View.VISIBLE);
                }

                if (discountTv.getVisibility() == View.VISIBLE) {
                    // The rounded label background is created once per view and then kept through
                    // recycling.
                    if (discountTv.getBackground() == null) {
                        Drawable discountBg = ShapeUtil.createRounded(ResUtil.getColor(R.color.accent_color),
                                DpAndPxUtils.dpToPx(4));
                        discountTv.setBackground(discountBg);
                    }
                }
                if (t.extra instanceof JSONVipInfo.EggActivity.EggActivityProduct) {
                    //打折活动
                    JSONVipInfo.EggActivity.EggActivityProduct egg = (JSONVipInfo.EggActivity.EggActivityProduct) t
                            .extra;
                    // During the egg activity the list price appears as the original price and the
                    // egg price as the total, with the time-limit label shown and the per-day
                    // price hidden.
                    originPriceTv.setText("¥" + vipProduct.rmb);
                    originPriceTv.setVisibility(View.VISIBLE);
                    totalPriceTv.setText("¥" + egg.rmb);
                    timeLimitTv.setVisibility(View.VISIBLE);
                    perDayTv.setVisibility(View.GONE);
                    if (timeLimitTv.getBackground() == null) {
                        timeLimitTv.setBackground(ResUtil.getDrawable(R.drawable.label_vip_time_limit));
                    }
                } else {
                    // Plain rows show the original amount only when the server sends one.
                    if (TextUtils.isEmpty(vipProduct.originAmount)) {
                        originPriceTv.setVisibility(View.GONE);
                    } else {
                        originPriceTv.setText("¥" + vipProduct.originAmount);
                        originPriceTv.setVisibility(View.VISIBLE);
                    }
                    totalPriceTv.setText("¥" + vipProduct.rmb);
                    timeLimitTv.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(vipProduct.rmbPerDay)) {
                        perDayTv.setText("¥" + vipProduct.rmbPerDay + "/天");
                        perDayTv.setVisibility(View.VISIBLE);
                    } else {
                        perDayTv.setVisibility(View.GONE);
                    }
                }
                // A renewal row turns the original-price view into a 10sp timer without
                // strike-through. The else branch puts back 14sp with strike-through and
                // anti-aliasing, so a recycled view does not keep the timer style.
                if (t.isRenewCountDown()) {
                    JSONVipInfo.VipFreeTrial trial = (JSONVipInfo.VipFreeTrial) t.extra;
                    originPriceTv.setVisibility(View.VISIBLE);
                    originPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    originPriceTv.getPaint().setFlags(originPriceTv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    // Remaining time uses the offset stored in buildServiceList, so it counts from
                    // when the response was processed.
                    long timeLeft = trial.expiredTime - trial.offset - System.currentTimeMillis();
                    updateTimerText(originPriceTv, timeLeft);
                    // Only one timer may run; binding the renewal row again cancels the previous
                    // timer before starting a new one.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countDownTimer = new CountDownTimer(timeLeft, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            updateTimerText(originPriceTv, millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            if (countDownFinishListener != null) {
                                countDownFinishListener.onCountDownFinish();
                            }
                        }
                    };
                    countDownTimer.start();
                } else {
                    originPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }

                // The selected row gets a translucent peach fill with a 1.5dp stroke and 4dp
                // corners; every other row has no background.
                if (PayPriceAdapter.this.isSelected(position)) {
                    Drawable checkedBg = ShapeUtil.createRoundedStroked(SelectorUtil.withAlpha(Color.parseColor
                            ("#ffc3b0"), 0.32f), DpAndPxUtils.dpToPx(1.5f), SelectorUtil.withAlpha(Color.parseColor
                            ("#ec6e60"), 0.32f), DpAndPxUtils.dpToPx(4));
                    itemView.setBackground(checkedBg);
                } else {
                    itemView.setBackground(null);
                }
            }

            /**
             * Same hour, minute and second split as the banner timer, formatted into the renewal
             * timer string.
             */
            private void updateTimerText(TextView tv, Long time) {
                long second = time / 1000;
                long ss = second % 60;
                long m = second / 60;
                long mm = m % 60;
                long h = m / 60;
                String str = String.format("%02d:%02d:%02d", h, mm, ss);
                tv.setText(ResUtil.getFormattedString(R.string.vip_renew_offer_timer_format, str));
            }
        }

        /**
         * Lets the fragment reload when the renewal countdown reaches zero.
         */
        public interface OnCountDownFinishListener {
            void onCountDownFinish();
        }
    }

    /**
     * While the banner is dragged, blends the colour from the current banner toward the next one
     * by the scroll offset, wrapping after the last banner. Example: with 3 banners at position 2
     * and offset 0.5, the colour is halfway between banner 2 and banner 0.
     */
    MyViewPager.OnPageChangeListener pageChangeListener = new MyViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int rawPosition, float positionOffset, int positionOffsetPixels) {

            int position = rawPosition % bannerAdapter.getRealCount();
            JSONVipBanner fromBanner = bannerAdapter.getBanners().get(position);
            int index = (position >= bannerAdapter.getBanners().size() - 1) ? 0 : position + 1;
            JSONVipBanner toBanner = bannerAdapter.getBanners().get(index);
            int newColor = (int) argbEvaluator.evaluate(positionOffset, fromBanner.getBgColor(), toBanner.getBgColor());
            setBgColor(newColor);
            L.debug("test", "positon : " + position + ", positionOffset : " + positionOffset + ", " +
                    "positionOffsetPixels : " + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {

        }

        // When scrolling stops, the colour snaps to the current page's exact colour so no partial
        // blend is left behind.
        @Override
        public void onPageScrollStateChanged(int state) {
            // 0: scroll idle
            if (state == 0) {
                JSONVipBanner banner = bannerAdapter.getBanners().get(bannerPager.getCurrentItem() % bannerAdapter
                        .getRealCount());
                setBgColor(banner.getBgColor());
                L.debug("test", "onScrollIDLE : " + bannerPager.getCurrentItem());
            }
        }
    };

    /**
     * Reloads everything when the renewal row's countdown ends, which rebuilds the rows from fresh
     * server data.
     */
    PayPriceAdapter.OnCountDownFinishListener countDownFinishListener = new PayPriceAdapter
            .OnCountDownFinishListener() {
        @Override
        public void onCountDownFinish() {
            requestData();
        }
    };

    /**
     * Marks the row as selected and matches the buy area to it. The renewal row shows a two-part
     * button (title with trial days plus a smaller description), the agreement line, and hides the
     * coin button. Other rows show the egg price or the buy or renew text, hide the agreement and
     * show the coin button. bindPrice also calls this with a null view to apply the default row.
     */
    OnItemClickListener priceClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@Nullable View view, int position) {
            priceAdapter.setSelectedPosition(position);
            JSONVipInfo.VipBean bean = priceAdapter.getItem(position);
            if (bean.isRenewCountDown()) {
                JSONVipInfo.VipFreeTrial vipFreeTrial = (JSONVipInfo.VipFreeTrial) bean.extra;
                String title = String.format(ResUtil.getString(R.string.svip_renew_next_btn_title),
                        vipFreeTrial.trialDays);
                String desc = ResUtil.getString(R.string.svip_renew_next_btn_desc);
                SpanUtil.Builder builder = new SpanUtil.Builder();
                builder.append(title);
                // The description is drawn at 11dp under the title.
                builder.appendWithSpans(desc, new AbsoluteSizeSpan(11, true));
                btnBuy.setText(builder.getText());
                findView(R.id.svip_renew_agreement_layout).setVisibility(View.VISIBLE);
                btnHtCoin.setVisibility(View.GONE);
            } else {
                if (bean.extra instanceof JSONVipInfo.EggActivity.EggActivityProduct) {
                    JSONVipInfo.EggActivity.EggActivityProduct p = (JSONVipInfo.EggActivity.EggActivityProduct)
                            bean.extra;
                    btnBuy.setText(ResUtil.getFormattedString(R.string.vip_special_offer_time_limit_buy_btn, p.rmb));
                } else {
                    // Plain rows read "renew" for current members and "buy" for everyone else.
                    btnBuy.setText(ResUtil.getString(isVip ? R.string.vip_normal_buy_btn_renew
                            : R.string.vip_normal_buy_btn));
                }
                findView(R.id.svip_renew_agreement_layout).setVisibility(View.GONE);
                btnHtCoin.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only privileges with a url open a detail page, which receives the title and content url;
     * each such tap is also tracked by name.
     */
    OnItemClickListener privilegeClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            JSNOPrivilege privilege = privilegeAdapter.getItem(position);
            if (!TextUtils.isEmpty(privilege.url)) {
                Bundle bundle = new Bundle();
                bundle.putString("title", privilege.title);
                bundle.putString("contentUrl", privilege.url);
                Intent intent = SingleFragmentHelper.createIntentByName(getContext(),
                        VipMemberListItemFragment.class.getName(), "VipMemberListItemFragment", bundle, null,
                        BaseFragmentActivity.class);
                getContext().startActivity(intent);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", privilege.title);
                AnchorUtil.trackEvent("click_all_privilege", hashMap);
            }
        }
    };

    @Override
    public int getContentLayout() {
        return R.layout.fragment_vip_member_buy;
    }

    /**
     * Builds the order description and id from the selected row, logs statistics, and starts
     * CreateVipOrderTask. The result callback hides the loading dialog that onClick showed and
     * ignores the result if the activity is gone or finishing. Egg rows order the egg product's
     * id; other rows order the product's own id. The price is used only for the statistic.
     */
    private void startPurchase(JSONVipInfo.VipBean vipBean) {
        final JSNOVipProduct product = vipBean.product;
        boolean isToClubType = TextUtils.isEmpty(product.getPromotionDesc()) || TextUtils.isEmpty(product
                .getPromotionDesc().trim());
        // The description is the button name, the membership word and the introduction in
        // parentheses, plus the promotion text after a connecting character when one exists.
        String desc = product.buttonName + ResUtil.getString(R.string.vip) + "(" + product.introduction
                + (isToClubType ? "" : ("再" + product.getPromotionDesc())) + ")";
        if (createOrderTask != null) {
            L.info("VipMemberProductFragment", "mTask status: " + createOrderTask.getStatus());
        }
        String buyForWhat;
        String rmb;
        final String month;
        if (vipBean.extra instanceof JSONVipInfo.EggActivity.EggActivityProduct) {
            JSONVipInfo.EggActivity.EggActivityProduct product1 = (JSONVipInfo.EggActivity.EggActivityProduct)
                    vipBean.extra;
            rmb = product1.rmb;
            buyForWhat = product1.id;
            month = product.month;
        } else {
            rmb = String.valueOf(product.rmb);
            buyForWhat = String.valueOf(product.id);
            month = product.month;
        }
        AnchorUtil.reportVipParse(getContext(), ResUtil.getFormattedString(R.string.statistic_vip_pusre, rmb));
        final String buyForWhat1 = desc;
        createOrderTask = new VipMemberLoaders.CreateVipOrderTask();
        createOrderTask.setListener(new VipMemberLoaders.VipResultListener() {
            @Override
            public void onResult(HashMap<String, Object> result) {
                showLoadingDialog(false);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                handleCreateOrderResult(result, month, buyForWhat1);
            }
        });
        createOrderTask.execute("" + buyForWhat);
        AnchorUtil.onEvent("click_buy_VIP");
        PurchaseVipElkBean ev = new PurchaseVipElkBean(buyFrom);
        ev.month = month;
        SendStatistic.reportEvent("purchase_svip", "pay", ev);
    }

    /**
     * Opens the signing URL with an intent that carries only the URI. If no installed app can
     * handle it, a toast asks the user to install the payment app and nothing is started.
     */
    private void openRenewUrl(RenewPayBean bean) {
        String url = bean.url;
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            CustomToast.showShortText("请先安装支付宝");
            return;
        }
        startActivity(intent);
    }

    /**
     * Fetches the renewal signing URL on the IO scheduler and handles it on the main thread. The
     * loading dialog is hidden on both success and error. A response that reports failure or has
     * an empty url shows the base error toast instead.
     */
    private void requestRenew(final JSONVipInfo.VipBean vipBean) {
        showLoadingDialog(true);
        HTRetrofitApi.getService()
                .getVipRenewSignUrl(2)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<RenewPayBean>(this) {
                    @Override
                    public void onSuccess(RenewPayBean _bean) {
                        super.onSuccess(_bean);
                        showLoadingDialog(false);
                        if (_bean.isSuccess() && !TextUtils.isEmpty(_bean.url)) {
                            openRenewUrl(_bean);
                        } else {
                            ToastUtils.showBaseErrorToast(_bean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showLoadingDialog(false);
                        ToastUtils.showThrowableToast(e);
                    }
                });
    }

    /**
     * Routes clicks for the buy button, agreement checkbox, agreement guide icon and expiry info
     * icon.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The agreement warning is shown whenever the agreement text is not selected.
        View view = findView(R.id.svip_renew_agreement_tips);
        if (id == R.id.btn_buy) {
            if (NetworkUtils.isNetworkAvailable()) {
                JSONVipInfo.VipBean vipBean = priceAdapter.getItem(priceAdapter.getSelectedPosition());
                // A renewal row needs the agreement accepted: if it is not selected, the warning
                // appears and nothing is requested; if it is, the warning is hidden and the
                // signing URL is requested.
                if (vipBean.isRenewCountDown()) {
                    boolean isSelected = renewAgreementTv.isSelected();
                    view.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
                    if (isSelected) {
                        requestRenew(vipBean);
                    }
                    return;
                }
                // The loading dialog opens here and closes in startPurchase's result callback.
                showLoadingDialog(true);
                startPurchase(vipBean);
            } else {
                CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.net_err);
            }
        } else if (id == R.id.svip_renew_agreement_tv) {
            // The agreement text's selected state works as the checkbox, and the warning follows
            // it.
            renewAgreementTv.setSelected(!renewAgreementTv.isSelected());
            view.setVisibility(renewAgreementTv.isSelected() ? View.INVISIBLE : View.VISIBLE);
        } else
            if (id == R.id.svip_renew_agreement_guide_iv) {
            CustomDialog dialog = new CustomDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setDialogTitleRes(R.string.svip_renew_tips_dialog_title);
            dialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
            dialog.setMessageRes(R.string.svip_renew_tips_dialog_msg);
            dialog.setRightButtonText(ResUtil.getString(R.string.i_know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } else if (id == R.id.tv_expire_tip_iv) {
            showRenewPopup(v);
        }
    }

    /**
     * Runs the price fetch and buildServiceList together on the IO scheduler. A missing "vipInfos"
     * value throws, which lands in onError and shows the no-network state. On success it shows
     * content, builds views once, and binds. A user-info request runs in parallel; its bindBalance
     * returns early if views are not built yet, and bindPrice then binds the balance from the
     * cached user info.
     */
    private void requestData() {
        Single.fromCallable(new Callable<JSNOVipPrice>() {
            @Override
            public JSNOVipPrice call() throws Exception {
                JSNOVipPrice vipPrice = (JSNOVipPrice) VipDataApi.fetchVipPrices(AppUtil.getApplication(), 0,
                        vipNewFrom).get("vipInfos");
                if (vipPrice == null) {
                    throw new IllegalStateException();
                }
                // Must run before bindPrice, which reads serviceWrapList and serviceSelectIndex
                // filled in here.
                buildServiceList(vipPrice);
                return vipPrice;
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSNOVipPrice>(this) {
                    @Override
                    public void onSuccess(JSNOVipPrice data) {
                        super.onSuccess(data);
                        showContent();
                        initViews();
                        bindPrice(data);
                        // A response that does not report success is still bound, but the failure
                        // is reported with its code.
                        if (!data.isSuccess()) {
                            SendStatistic.reportEvent("pay_product_fail", "pay", new ResponseElkBean().setResponseCode(data
                                    .code));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SendStatistic.reportEvent("pay_product_fail", "pay", new ResponseElkBean().setErrmsg(L
                                .getStackTraceString(e)));
                        showNoNetwork();
                    }
                });

        UserInfoManager.requestUserInfo(Utils.getSessionToken())
                .subscribe(new BaseSingleObserver<JSONUserPageInfo>(this) {
                    @Override
                    public void onSuccess(JSONUserPageInfo jsonUserPageInfo) {
                        bindBalance(jsonUserPageInfo);
                    }
                });
    }

    /**
     * Looks up the type-8 entry again and shows the error state if there is none. Otherwise it
     * fills every section in order: banner title, expiry tip, success count, price rows and
     * default selection, privileges, banners and colours, renew info icon, then balance.
     */
    private void bindPrice(JSNOVipPrice _data) {
        ArrayList<JSONVipInfo> list = _data.vips;
        JSONVipInfo vip = null;
        if (list != null) {
            for (JSONVipInfo info : list) {
                if (info.vipType == 8) {
                    vip = info;
                    break;
                }
            }
        }
        if (vip == null) {
            showError();
            return;
        }
        vipInfo = vip;

        tvBannerTitle.setText(vip.bannerTitle);
        JSONVipInfo.EggActivity eggActivity = vip.eggActivity;
        hasEggActivity = eggActivity != null && eggActivity.status == 1;

        showExpireTip(_data.vipTimeLeftStr);
        showSuccessCount(vip.successCount);
        // Rows must be set before the default selection is applied.
        priceAdapter.setData(vip.serviceWrapList);
        //select the default item
        if (vip.serviceWrapList != null && !vip.serviceWrapList.isEmpty()) {
            // Selecting the default row goes through the click listener with a null view. The buy
            // button text, renew agreement and coin button then match the selection. This must
            // follow setData so the index exists in the adapter.
            priceClickListener.onItemClick(null, vip.serviceSelectIndex);
        }
        if (vip.privilegeGroups != null && !vip.privilegeGroups.isEmpty()) {
            // Only the first privilege group is shown; with no groups the whole privilege section
            // is hidden.
            privilegeAdapter.setData(vip.privilegeGroups.get(0).privileges);
        } else {
            findView(R.id.layout_all_privilege).setVisibility(View.GONE);
        }
        if (vip.bannerList == null || vip.bannerList.isEmpty()) {
            // Without banners the toolbar is set to full progress, showing its own colour, and the
            // banner area and indicator are hidden.
            scrollListener.onProgressChanged(1f);
            findView(R.id.banner_layout).setVisibility(View.GONE);
            findView(R.id.magic_indicator).setVisibility(View.GONE);
        } else {
            setupBanner(vip.bannerList);
            navigator.setCircleCount(bannerAdapter.getRealCount());
            navigator.notifyDataSetChanged();
            // With banners, progress starts at 0 so the toolbar follows bgColor, and the first
            // banner's colour is applied at once.
            scrollListener.onProgressChanged(0f);
            setBgColor(vip.bannerList.get(0).getBgColor());
        }

        // The expiry info icon that opens the renew popup is shown only when renewal info exists
        // and its status is true.
        findView(R.id.tv_expire_tip_iv).setVisibility(vip.vipRenew != null && vip.vipRenew.status ?
                View.VISIBLE : View.GONE);
        bindBalance(UserInfoManager.getManager().getUserPageInfo());
    }

    /**
     * Fills the coin button from the user's balance and hides it when the selected row is the
     * renewal row, matching priceClickListener. Both balance branches leave the button visible;
     * only a positive balance rewrites its text.
     */
    private void bindBalance(JSONUserPageInfo userInfo) {
        if (btnHtCoin == null || priceAdapter == null) {
            // views are not ready yet, bindPrice binds the balance later
            return;
        }
        if (userInfo == null || userInfo.balance <= 0) {
            btnHtCoin.setVisibility(View.VISIBLE);
        } else {
            btnHtCoin.setVisibility(View.VISIBLE);
            SpanUtil.Builder b = new SpanUtil.Builder();
            b.append("您有");
            b.append(String.valueOf(userInfo.balance));
            b.append("花田币，可");
            // The discount is the balance divided by 10, so 125 coins show as 12.5 yuan.
            b.appendWithSpans("抵扣" + (userInfo.balance / 10f) + "元",
                    new CustomColorSpan(ResUtil.getColor(R.color.red_color)));
            btnHtCoin.setText(b.getText());
        }
        // Without rows there is no selection to check, so visibility stays as set above.
        if (priceAdapter.getItemCount() == 0) {
            return;
        }
        JSONVipInfo.VipBean selectedResult = priceAdapter.getItem(priceAdapter.getSelectedPosition());
        btnHtCoin.setVisibility(selectedResult.isRenewCountDown() ? View.GONE : View.VISIBLE);
    }

    /**
     * Zero or negative counts hide the tip. Otherwise it builds two lines with the count in accent
     * colour and an inline icon.
     */
    private void showSuccessCount(long count) {
        if (count <= 0) {
            tvBottomTip.setVisibility(View.GONE);
            return;
        }
        String c = String.valueOf(count);
        String text1 = "已有";
        String text2 = "位会员在";
        String text3 = "花田成功脱单";
        Drawable icon = ResUtil.getDrawable(R.drawable.update_notify_big);
        int iconSize = (int) (tvBottomTip.getTextSize() * 1f);
        // The icon is scaled to the text height while keeping its aspect ratio. Example: 36px text
        // and a 48x24 icon give a width of 72, and the bounds add 3dp of inset on each side.
        int iconWidth = (int) ((float) iconSize / icon.getIntrinsicHeight() * icon.getIntrinsicWidth());
        int margin = DpAndPxUtils.dpToPx(3);
        icon = new InsetDrawable(icon, margin, 0, margin, 0);
        icon.setBounds(0, 0, iconWidth + 2 * margin, iconSize);
        SpanUtil.Builder b = new SpanUtil.Builder();

        b.append(text1);
        b.appendWithSpans(c, new CustomColorSpan(ResUtil.getColor(R.color.accent_color)));
        b.append(text2);
        // The placeholder characters are drawn as the icon by the image span.
        b.appendWithSpans("[icon]", new VerticalImageSpan(icon));
        b.append(text3);
        b.append("\n");
        b.append("缘分无价，更快找到另一半");
        tvBottomTip.setText(b.getText());
    }

    /**
     * Builds every view, adapter and listener once. The priceRecycler check makes later reloads
     * skip straight to binding.
     */
    private void initViews() {
        if (priceRecycler != null) {
            //already init views
            return;
        }
        boolean isSupportStatusBar = StatusBarCompat.isSupported();
        if (isSupportStatusBar) {
            StatusBarCompat.setTranslucent(getActivity(), toolbar);
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }
        // The status bar view exists only in translucent mode; when it is null, colour updates
        // skip it.
        statusBarView = isSupportStatusBar ? getActivity().findViewById(StatusBarCompat.STATUS_BAR_VIEW_ID) : null;

        ImageView labelIv = (ImageView) findView(R.id.label_all_privilege);
        Drawable labelDrawable = ResUtil.getDrawable(R.drawable.label_title_red);
        DrawableCompat.setTint(labelDrawable, ResUtil.getColor(R.color.accent_color));
        labelIv.setImageDrawable(labelDrawable);
        scrollView = (NestedScrollView) findView(R.id.scroll_view);
        tvBannerTitle = (TextView) findView(R.id.tv_banner_title);
        priceRecycler = (RecyclerView) findView(R.id.recycler_view_price);
        privilegeRecycler = (RecyclerView) findView(R.id.recycler_view_privilege);
        tvExpireTip = (TextView) findView(R.id.tv_expire_tip);
        findView(R.id.tv_expire_tip_iv).setOnClickListener(this);
        btnBuy = (TextView) findView(R.id.btn_buy);
        btnHtCoin = (TextView) findView(R.id.btn_ht_coin);
        bannerPager = (CycleViewPager) findView(R.id.banner_view_pager);
        CardView priceCardView = (CardView) findView(R.id.card_view_pay_list);
        tvBottomTip = (TextView) findView(R.id.tv_bottom_tip);
        renewAgreementTv = (TextView) findView(R.id.svip_renew_agreement_tv);
        renewAgreementTv.setOnClickListener(this);
        SpannableString ss = new SpannableString(renewAgreementTv.getText());
        // Colours the characters from index 4 up to 8, exclusive, of the agreement text, so that
        // string must be at least 8 characters long.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#000032")), 4, 4 + 4, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        renewAgreementTv.setText(ss);
        findView(R.id.svip_renew_agreement_guide_iv).setOnClickListener(this);
        View bgView = findView(R.id.banner_background);
        bannerBackground = new GradientDrawable();
        int radius = DpAndPxUtils.dpToPx(30);
        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the bottom-left
        // corner is rounded, by 30dp.
        bannerBackground.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});
        bgView.setBackground(bannerBackground);

        priceRecycler.setNestedScrollingEnabled(false);
        // No item animator, so rebinding rows when the selection changes does not play change
        // animations.
        priceRecycler.setItemAnimator(null);
        DividerItemDecoration decor = new DividerItemDecoration(getContext());
        decor.setDividerColor(ResUtil.getColor(R.color.divider_color));
        decor.setSkipLast(false);
        priceRecycler.addItemDecoration(decor);
        LinearLayoutManager llManager = new LinearLayoutManager(getContext());
        priceRecycler.setLayoutManager(llManager);

        priceAdapter = new PayPriceAdapter(getContext());
        priceAdapter.setOnItemClickListener(priceClickListener);
        priceAdapter.setCountDownFinishListener(countDownFinishListener);
        priceRecycler.setAdapter(priceAdapter);

        privilegeRecycler.setNestedScrollingEnabled(false);
        privilegeRecycler.setItemAnimator(null);
        GridDividerItemDecoration gridDivider = new GridDividerItemDecoration();
        gridDivider.setDividerColor(ResUtil.getColor(R.color.divider_color));
        privilegeRecycler.addItemDecoration(gridDivider);
        // orientation 0: horizontal
        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 2, 0, false);
        privilegeRecycler.setLayoutManager(gridManager);
        privilegeAdapter = new PrivilegeAdapter(getContext());
        privilegeRecycler.setAdapter(privilegeAdapter);
        privilegeAdapter.setOnItemClickListener(privilegeClickListener);
        int btnBgColor = ResUtil.getColor(R.color.accent_color);
        int buttonRadius = DpAndPxUtils.dpToPx(40);
        Drawable btnBg = ShapeUtil.createRounded(btnBgColor, buttonRadius);
        // Pressed state is the accent colour darkened by a factor of 0.8.
        Drawable btnBgPressed = ShapeUtil.createRounded(SelectorUtil.darken(btnBgColor, 0.8f), buttonRadius);

        btnBuy.setBackground(SelectorUtil.createSelector(btnBg, btnBgPressed));
        btnBuy.setOnClickListener(this);
        //bannerPager
        int bannerHeight = (int) ((SystemUtils.getScreenWidth() - DpAndPxUtils.dpToPx(24) * 2) / 2.3f) + DpAndPxUtils
                .dpToPx(8) * 2;
        bannerPager.getLayoutParams().height = bannerHeight;
        bannerPager.requestLayout();
        bgView.getLayoutParams().height = bannerHeight - DpAndPxUtils.dpToPx(12);
        bgView.requestLayout();

        // The toolbar and bgColor must be ready first, since the listener reads both.
        initScrollAnimation();
    }

    /**
     * The listener maps scroll progress from 0 to 1 onto a colour between the current bgColor and
     * the toolbar colour, reading bgColor on each call. Above 0.4 it switches to elevated mode
     * with a light status bar, dark back icon and black title; below that it uses the flat,
     * dark-mode, white-icon look.
     */
    private void initScrollAnimation() {
        int toolbarColor = ResUtil.getColor(R.color.action_bar_color);
        scrollListener = new AnimateScroller.OnScrollProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                int color = (int) argbEvaluator.evaluate(progress, bgColor, toolbarColor);
                toolbar.setBackgroundColor(color);
                if (statusBarView != null) {
                    statusBarView.setBackgroundColor(color);
                }
                isScrolledPast = progress > 0.4F;
                if (isScrolledPast) {
                    toolbar.setElevation(true);
                    StatusBarCompat.setLightMode(getActivity());
                } else {
                    toolbar.setElevation(false);
                    StatusBarCompat.setDarkMode(getActivity());
                }
                toolbar.setNavigationIcon(isScrolledPast ? R.drawable.base_action_bar_back_new :
                        R.drawable.base_action_bar_back);
                toolbar.setTitleTextColor(getResources().getColorStateList(isScrolledPast ? R.color
                        .actionbar_button_black : R.color.actionbar_button_white).getDefaultColor());
            }
        };
        AnimateScroller.attachWithDefault(scrollView, scrollListener);
    }

    /**
     * Skips repeated colours. Otherwise it recolours the banner backdrop and sets the indicator's
     * selected dot to the colour at 20 percent alpha and the other dots to grey. The toolbar and
     * status bar follow only while the page is not scrolled past.
     */
    private void setBgColor(int color) {
        if (bgColor == color) {
            return;
        }
        bgColor = color;
        bannerBackground.setColor(bgColor);
        int selectedColor = SelectorUtil.withAlpha(bgColor, 0.2f);
        navigator.setNormalCircleColor(Color.parseColor("#aeaeae"));
        navigator.setSelectedCircleColor(selectedColor);
        if (!isScrolledPast) {
            toolbar.setBackgroundColor(bgColor);
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(bgColor);
            }
        }
    }

    /**
     * Picks one line for the expiry area. For non-members the source-specific intro comes first.
     * If there is none, the server expiry text is used unless the source is "FateListFragment";
     * for guide event 0 the first resource phrase in it is replaced by the second. For members the
     * intro is used only when no server text applied. An empty result hides the area.
     */
    private void showExpireTip(String str) {
        String result = null;
        if (!isVip) {
            result = getIntroduction();
        }
        if (result == null && !TextUtils.isEmpty(str) && !fromSource.equals("FateListFragment")) {
            result = str;
            if (fromSource.equals(AnchorUtil.vipGuideEvents[0])) {
                String myVip = getString(R.string.my_vip_status);
                String youAre = getString(R.string.you_are);
                result = result.replace(myVip, youAre);
            }
        }
        if (isVip && result == null) {
            result = getIntroduction();
        }

        if (!TextUtils.isEmpty(result)) {
            tvExpireTip.setText(result);
            findView(R.id.tv_expire_layout).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.tv_expire_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new popup on each tap. When the renew text contains the manage phrase, that phrase
     * becomes an underlined link that opens the renew manager, if renew info exists, and then
     * dismisses the popup.
     */
    private void showRenewPopup(View anchor) {
        PopupWindow popupWindow = new PopupWindow(getContext());
        View content = getLayoutInflater().inflate(R.layout.svip_renew_expire_popup_layout, null);
        TextView renewTv = (TextView) content.findViewById(R.id.svip_renew_tips_tv);
        View point = content.findViewById(R.id.svip_renew_tips_popup_sharp_v);
        renewTv.setBackground(ShapeUtil.createRounded(ResUtil.getColor(R.color.color_EDEBFD), 8));
        String strKey = ResUtil.getString(R.string.svip_renew_manager_string);
        String strValue = renewTv.getText().toString();
        int keyIndex = strValue.indexOf(strKey);
        if (keyIndex != -1) {
            SpannableString ss = new SpannableString(strValue);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    if (vipInfo != null && vipInfo.vipRenew != null) {
                        SvipRenewManagerFragment.start(getContext(), vipInfo.vipRenew);
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }, keyIndex, keyIndex + strKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            renewTv.setText(ss);
            renewTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The arrow is centred under the popup unless the popup would run past the right edge.
        // Example: a 1080px screen at density 3 with the anchor at x 1000 gives popWidth 630, a
        // right gap of 74 and offset -241, so the arrow moves to 315 + 241 = 556 to stay over the
        // anchor as the window is pushed left.
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int popWidth = DpAndPxUtils.dpToPx(210) + ((LinearLayout.LayoutParams) renewTv.getLayoutParams()).rightMargin;
        int rightMinmax = DpAndPxUtils.getScreenWidth() - (anchorLoc[0] + DpAndPxUtils.dpToPx(2));
        int offset = rightMinmax - popWidth / 2;

        LinearLayout.LayoutParams pointParams = (LinearLayout.LayoutParams) point.getLayoutParams();
        pointParams.leftMargin = popWidth / 2 - (offset <= 0 ? offset : 0);
        point.setLayoutParams(pointParams);

        popupWindow.setContentView(content);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set because PopupWindow needs one for outside touches to
        // dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, -popWidth / 2, -8);

    }

    /**
     * Same arguments as startWithBuyFrom but with an empty vipNewFrom, and the caller starts the
     * intent itself, for example to get a result back.
     */
    public static Intent createIntent(Context context, String fromSource, String buyFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("vipfrom", fromSource);
        bundle.putString("vipNewFrom", "");
        bundle.putString("buyfrom", buyFrom);
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                VipMemberProductFragment.class.getName(), "VipMemberBuyFragment", bundle, null,
                BaseFragmentActivity.class);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);

        isVip = (8 == VipUtils.getVipType());
        HashMap<String, String> params = new HashMap<>();
        params.put("isVip", String.valueOf(isVip));
        AnchorUtil.trackEvent("buy_VIP_enter", params);

        toolbar = getToolbar();
        toolbar.addTitleView();
        toolbar.setTitle(ResUtil.getString(R.string.open_vip));
        showLoading();
        requestData();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        showLoading();
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either of these result codes closes this screen with RESULT_OK; any other result keeps
        // it open.
        if (resultCode == 3 || resultCode == 2) {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * On a successful purchase the screen closes for the "unlock_msg" buy source or during the egg
     * activity; otherwise prices reload after one second so the new membership state shows.
     */
    public void onBuyingSvipSuccess(boolean isSuccess, String buyFrom) {
        if (!isSuccess) {
            return;
        }
        if (getActivity() != null && ("unlock_msg".equals(buyFrom) || hasEggActivity)) {
            //直接关掉Activity
            getActivity().finish();
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }, 1000);
    }

    /**
     * The auto-renew state changed on another screen, so prices and renew options are reloaded.
     */
    public void onVipStateChange(Boolean autoRenew) {
        requestData();
    }

    /**
     * On login it sends bridge message 1020 with the buy source; on logout it reloads prices.
     */
    public void onLoginStateChanged(boolean isLoggedin) {
        if (isLoggedin) {
            SFBridgeManager.send(1020, true, buyFrom);
        } else {
            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (priceAdapter instanceof PayPriceAdapter) {
            priceAdapter.cancelCountDown();
        }
    }
}
