/*
 * Shows the home page's daily recommendation as a tabbed card area with at most two cards. setData
 * orders the detail-info card and the psych-test match card by firstCardKey, and updateTabs styles
 * the two tab headers and calls showCard for the chosen position. showCard builds each card view
 * lazily through createCardView and caches it by position, so switching tabs only toggles
 * visibility. createCardView picks one of three bind methods by card type and status. Each later
 * setData with cards drops the cached views and rebuilds them, and the matched flag records that a
 * to-match card opened the test page.
 */
package com.netease.huatian.module.index.zuijian;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONHomePage;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.index.RecommendAdapter;
import com.netease.huatian.module.index.RecommendLog;
import com.netease.huatian.module.index.view.MatchProgressView;
import com.netease.huatian.module.index.view.SingleLineTagLayout;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DailyRecommendAdpater {
    private View rootView;
    /**
     * Card data in display order, one or two entries: position 0 belongs to the left tab and
     * position 1 to the right. It is replaced on each setData that has at least one card, and read
     * by updateTabs and createCardView.
     */
    private List<Object> cards;
    private ViewGroup contentLayout;
    private DailyRecommendViewHolder viewHolder;
    private RecommendAdapter recommendAdapter;
    /**
     * True until setData first builds cards; later calls see false and clear the old card views
     * before rebuilding.
     */
    private boolean firstBind = true;
    /**
     * Card views keyed by position, 0 or 1, each already added to contentLayout; showCard makes
     * only the entry for the requested position visible.
     */
    private SparseArray<View> cardViews = new SparseArray<>();
    /**
     * Set to true when a to-match card's button opens the test web page; nothing in this class
     * resets it except setMatched.
     */
    private boolean matched = false;
    /**
     * Last data passed to setData, kept for the click log in bindFriendCondition.
     */
    private JSONHomePage.DailyRecommend dailyRecommend;

    /**
     * Only looks up the container that card views are added to; the tab holder is created later,
     * on the first setData that yields cards.
     */
    public DailyRecommendAdpater(View view, RecommendAdapter adapter) {
        this.rootView = view;
        contentLayout = view.findViewById(R.id.layout_recommend_content);
        recommendAdapter = adapter;
    }

    /**
     * Holds the two tab headers, their dividers and the card container, and keeps which tab is
     * selected. The left tab is tagged true and the right tab false, so a click compares its tag
     * with selected and ignores taps on the tab already shown.
     */
    private class DailyRecommendViewHolder {
        View contentView;
        View dividerJy;
        View dividerFg;
        TextView tvMatchByJy;
        TextView tvMatchByFg;
        private boolean selected;

        public DailyRecommendViewHolder(View view) {
            contentView = view.findViewById(R.id.layout_recommend_content);
            dividerJy = view.findViewById(R.id.divider_jy);
            dividerFg = view.findViewById(R.id.divider_fg);
            tvMatchByJy = view.findViewById(R.id.tv_match_by_jy);
            tvMatchByFg = view.findViewById(R.id.tv_match_by_fg);

            tvMatchByJy.setTag(true);
            tvMatchByFg.setTag(false);
            tvMatchByJy.setOnClickListener(tabClickListener);
            tvMatchByFg.setOnClickListener(tabClickListener);
        }

        private View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((boolean) v.getTag() == selected) {
                    return;
                }
                // With just two tabs, a click on the unselected one simply flips the selection.
                updateTabs(!selected);
            }
        };

        /**
         * Restyles both tabs for the given selection and shows the matching card: true shows
         * position 0, false shows position 1. Requires cards to hold at least one entry, which
         * setData ensures before calling it.
         */
        private void updateTabs(boolean isJyTabSelected) {
            // The left tab's text and icons follow the first card's type: when a detail-info card
            // comes first, the left tab gets the jy string and the right tab the fg string, and
            // the reverse when a psych-test card comes first.
            boolean isTypeOfFg = cards.get(0) instanceof JSONHomePage.DailyRecommendDetailInfo;
            int marginFromLeft8 = 0;
            int marginFromRight8 = 0;
            // With one card only the left tab can be shown; the right tab and its divider are
            // hidden below.
            boolean single = cards.size() == 1;
            selected = isJyTabSelected;
            // Both divider margins use the same 1dp value; which sides get it depends on the
            // selected tab below.
            marginFromRight8 = marginFromLeft8 = DpAndPxUtils.dpToPx(1);
            tvMatchByJy.setText(isTypeOfFg ? R.string.zuijian_match_by_jy : R.string.zuijian_match_by_fg);
            tvMatchByFg.setText(isTypeOfFg ? R.string.zuijian_match_by_fg : R.string.zuijian_match_by_jy);

            // With a single card, a false selection falls through to the left-tab branch and still
            // shows card 0, while selected stays false.
            if (!isJyTabSelected && !single) {
                showCard(1);
                contentView.setBackgroundResource(R.drawable.bg_zuijian_card);

                //颜色选择器
                tvMatchByJy.setTextColor(ResUtil.getColor(R.color.tertiary_text_light));
                tvMatchByFg.setTextColor(ResUtil.getColor(R.color.primary_text_light));
                //divider
                dividerJy.setBackgroundResource(R.drawable.bg_zuijian_title_left_divider_unselect);
                dividerFg.setBackgroundResource(R.drawable.bg_zuijian_title_right_divider_select);
                //divider 间距
                ViewGroup.MarginLayoutParams lpJy = (ViewGroup.MarginLayoutParams) dividerJy.getLayoutParams();
                lpJy.leftMargin = marginFromLeft8;
                lpJy.rightMargin = 0;
                ViewGroup.MarginLayoutParams lpFg = (ViewGroup.MarginLayoutParams) dividerFg.getLayoutParams();
                lpFg.leftMargin = marginFromLeft8;
                lpFg.rightMargin = marginFromRight8;
                //设置左边图标
                Drawable rightIcon = ResUtil.getDrawable(isTypeOfFg ? R.drawable.ic_match_fg_selected : R.drawable.ic_match_jy_selected);
                // setCompoundDrawables draws nothing without bounds, so each icon is given its
                // intrinsic size first.
                rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
                Drawable leftIconJy = ResUtil.getDrawable(isTypeOfFg ? R.drawable.ic_match_jy_unselected : R.drawable.ic_match_fg_unselected);
                leftIconJy.setBounds(0, 0, leftIconJy.getIntrinsicWidth(), leftIconJy.getIntrinsicHeight());
                tvMatchByJy.setCompoundDrawables(leftIconJy, null, null, null);
                tvMatchByFg.setCompoundDrawables(rightIcon, null, null, null);

                tvMatchByJy.setBackgroundResource(R.drawable.bg_zuijian_title_left_unselected);
                tvMatchByFg.setBackgroundResource(R.drawable.bg_zuijian_title_right);
                tvMatchByFg.setVisibility(View.VISIBLE);
                dividerFg.setVisibility(View.VISIBLE);
            } else {
                showCard(0);
                contentView.setBackgroundResource(R.drawable.bg_zuijian_card_left);

                //颜色选择器
                tvMatchByJy.setTextColor(ResUtil.getColor(R.color.primary_text_light));
                tvMatchByFg.setTextColor(ResUtil.getColor(R.color.tertiary_text_light));
                //divider
                dividerJy.setBackgroundResource(R.drawable.bg_zuijian_title_left_divider_select);
                dividerFg.setBackgroundResource(R.drawable.bg_zuijian_title_right_divider_unselect);
                //divider 间距
                ViewGroup.MarginLayoutParams lpJy = (ViewGroup.MarginLayoutParams) dividerJy.getLayoutParams();
                lpJy.leftMargin = marginFromLeft8;
                lpJy.rightMargin = marginFromRight8;
                ViewGroup.MarginLayoutParams lpFg = (ViewGroup.MarginLayoutParams) dividerFg.getLayoutParams();
                lpFg.leftMargin = 0;
                lpFg.rightMargin = 0;
                //设置左边图标
                Drawable rightIcon = ResUtil.getDrawable(isTypeOfFg ? R.drawable.ic_match_jy_selected : R.drawable.ic_match_fg_selected);
                rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
                Drawable leftIconFg = ResUtil.getDrawable(isTypeOfFg ? R.drawable.ic_match_fg_unselected : R.drawable.ic_match_jy_unselected);
                leftIconFg.setBounds(0, 0, leftIconFg.getIntrinsicWidth(), leftIconFg.getIntrinsicHeight());
                tvMatchByJy.setCompoundDrawables(rightIcon, null, null, null);
                tvMatchByFg.setCompoundDrawables(leftIconFg, null, null, null);
                // A lone card uses the single-tab background for the left tab and takes the right
                // tab and its divider out of layout with GONE.
                if (!single) {
                    tvMatchByJy.setBackgroundResource(R.drawable.bg_zuijian_title_left);
                    tvMatchByFg.setBackgroundResource(R.drawable.bg_zuijian_title_right_unselected);
                    tvMatchByFg.setVisibility(View.VISIBLE);
                    dividerFg.setVisibility(View.VISIBLE);
                } else {
                    tvMatchByJy.setBackgroundResource(R.drawable.bg_zuijian_title_left_single);
                    tvMatchByFg.setVisibility(View.GONE);
                    dividerFg.setVisibility(View.GONE);
                }
            }

            //中间padding间距
            int margLeft = DpAndPxUtils.dpToPx(16);
            // Paddings are reapplied on every call, after the background resources above, since
            // setting a background resource can replace a view's padding with the drawable's own.
            int margLeftRight = DpAndPxUtils.dpToPx(12);
            tvMatchByJy.setPadding(margLeft, 0, margLeftRight, 0);
            tvMatchByFg.setPadding(margLeftRight, 0, margLeftRight, 0);
            //card padding
            int pdRight = DpAndPxUtils.dpToPx(16);
            int pdTop = DpAndPxUtils.dpToPx(12);
            contentView.setPadding(pdRight, pdTop, pdRight, pdTop);
        }
    }

    /**
     * Maps a love-style type code "1" to "4" and a level code "1" to "3" to display labels and
     * joins them, e.g. type "4" and level "2" give "安全型·中度". An unknown code adds nothing, so type
     * "9" with level "1" gives just "·轻度". Both arguments must be non-null, since a switch on a
     * null String throws; the only caller checks both with TextUtils.isEmpty first.
     */
    private String buildStyleText(String type, String level) {
        String styleTv = "";
        switch (type) {
            case "1":
                styleTv = "害怕型";
                break;
            case "2":
                styleTv = "轻视型";
                break;
            case "3":
                styleTv = "倾注型";
                break;
            case "4":
                styleTv = "安全型";
                break;
            default:
                break;
        }
        String degree = "";
        switch (level) {
            case "1":
                degree = "·轻度";
                break;
            case "2":
                degree = "·中度";
                break;
            case "3":
                degree = "·典型";
                break;
        }
        return styleTv + degree;
    }

    @NonNull
    private View createCardView(@NonNull ViewGroup parent, int pos) {
        Object data = cards.size() == 1 ? cards.get(0) : cards.get(pos % 2);
        ViewGroup view = null;
        if (data instanceof JSONHomePage.DailyRecommendDetailInfo) {
            view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_daily_recommend_freind_condition, null);
            bindFriendCondition(((JSONHomePage.DailyRecommendDetailInfo) data), view, pos);
        } else if (data instanceof JSONHomePage.PsychTestMatchUser) {
            JSONHomePage.PsychTestMatchUser matchUser = ((JSONHomePage.PsychTestMatchUser) data);
            switch (matchUser.status) {
                case 1:
                    view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_daily_recommend_to_match, null);
                    bindToMatch(matchUser, view, pos);
                    break;
                case 2:
                    view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_daily_recommend_love_condition, null);
                    bindLoveCondition(matchUser, view, pos);
                    break;
                case 3:
                case 4:
                    view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_daily_recommend_to_match, null);
                    bindToMatch(matchUser, view, pos);
                    break;
            }
        }
        //为了防止view为空的情况
        if (view == null) {
            // Any other status or card type leaves view null, so an empty FrameLayout is added
            // instead; showCard then still caches a non-null view, and its visibility loop never
            // meets null.
            view = new FrameLayout(parent.getContext());
        }
        parent.addView(view);
        return view;
    }

    /**
     * Creates the card for pos on first request, then walks every cached entry so that only pos
     * stays VISIBLE. The others go GONE and keep their bound state for a later tab switch.
     */
    private void showCard(int pos) {
        View targetView = cardViews.get(pos);
        if (targetView == null) {
            targetView = createCardView(contentLayout, pos);
            cardViews.put(pos, targetView);
        }
        for (int i = 0, size = cardViews.size(); i < size; i++) {
            final int key = cardViews.keyAt(i);
            final View view = cardViews.valueAt(i);
            view.setVisibility(key == pos ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the detail-info card with the avatar, the name with VIP styling, certification badges,
     * lucky score and profile tags, plus a click that opens the zuijian page. Returns leaving the
     * view unbound if data is null.
     */
    private void bindFriendCondition(final JSONHomePage.DailyRecommendDetailInfo data, final ViewGroup itemView, int pos) {
        if (data == null) {
            return;
        }
        int gender = GenderUtils.getGender();
        // Gender 1 picks the women fallback avatar; any other value picks the man one.
        int dftAvatar = gender == 1 ? R.drawable.avatar_fate_women : R.drawable.avatar_fate_man;
        //头像
        ImageView ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
        Builder builder = ImageLoaderApi.Default.fromUrl(data.avatar);
        builder.setFallbackResId(dftAvatar);
        builder.setRoundRadius(DpAndPxUtils.dpToPx(5));
        builder.into(ivHead);
        //姓名
        TextView nameRec = itemView.findViewById(R.id.name_rec);
        nameRec.setText(data.name);
        // vipType 7 and 8 both use the senior name colour and differ only in the icon; every other
        // value gets the common colour and no icon.
        if (data.vipType == 7) {
            nameRec.setTextColor(ResUtil.getColor(R.color.vip_senior_name));
            nameRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_icon, 0);
        } else if (data.vipType == 8) {
            nameRec.setTextColor(ResUtil.getColor(R.color.vip_senior_name));
            nameRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svip_icon, 0);
        } else {
            nameRec.setTextColor(ResUtil.getColor(R.color.vip_common_name));
            nameRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        //认证信息
        ((ImageView) itemView.findViewById(R.id.credit_rec)).setVisibility(data.isCheckZmcredit ? View.VISIBLE : View.GONE);
        ImageView mhrec = (ImageView) itemView
                .findViewById(R.id.middle_high_credit_rec);
        // creditLevel is compared case-insensitively with Locale.ROOT, so "HIGH" and "high" both
        // show the high badge; empty or unknown levels hide the badge.
        if (!TextUtils.isEmpty(data.creditLevel)) {
            if (data.creditLevel.toLowerCase(Locale.ROOT).equals("high")) {
                mhrec.setImageResource(R.drawable.home_highcredit);
                mhrec.setVisibility(View.VISIBLE);
            } else if (data.creditLevel.toLowerCase(Locale.ROOT).equals("middle")) {
                mhrec.setImageResource(R.drawable.home_midcredit);
                mhrec.setVisibility(View.VISIBLE);
            } else {
                mhrec.setVisibility(View.GONE);
            }
        } else {
            mhrec.setVisibility(View.GONE);
        }
        ImageView certificate_education = itemView
                .findViewById(R.id.certificate_education);
        ImageView certificate_company = itemView
                .findViewById(R.id.certificate_company);
        ImageView certificate_car = itemView
                .findViewById(R.id.certificate_car);
        ImageView certificate_house = itemView
                .findViewById(R.id.certificate_house);
        int visibilityEdu = data.isCheckEducation ? View.VISIBLE : View.GONE;
        int visibilityOccu = data.isCheckOccupation ? View.VISIBLE : View.GONE;
        int visibilityVehi = data.isCheckVehicle ? View.VISIBLE : View.GONE;
        int visibilityHouse = data.isCheckHouse ? View.VISIBLE : View.GONE;
        certificate_education.setVisibility(visibilityEdu);
        certificate_company.setVisibility(visibilityOccu);
        certificate_car.setVisibility(visibilityVehi);
        certificate_house.setVisibility(visibilityHouse);
        //幸运值
        TextView tvLuckyValue = itemView.findViewById(R.id.tv_lucky_value);
        tvLuckyValue.setText(String.valueOf(data.score) + "%");
        //用户属性
        List<String> tags = new ArrayList<>();
        tags.add(String.format(itemView.getContext().getString(R.string.index_user_age), data.age));
        tags.add(String.format(itemView.getContext().getString(R.string.index_user_height), data.height));
        if (data.education >= 3) {
            tags.add(ProfileMapUtils.getDegreeText(itemView.getContext(), data.education));
        }
        if (data.salary >= 2) {
            tags.add(ProfileMapUtils.getIncomeRangeText(itemView.getContext(), data.salary));
        }
        SingleLineTagLayout tagLl = itemView.findViewById(R.id.sltl_profile);
        tagLl.addTags(0, tags);
        if (data.selectedTag != null && data.selectedTag.size() > 0) {
            SingleLineTagLayout tagLlPsy = itemView.findViewById(R.id.sltl_tags);
            tagLlPsy.addTags(1, data.selectedTag);
        }
        //跳转逻辑
        itemView.findViewById(R.id.cl_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorUtil.onEvent("app_index_todaybest");
                Intent intent = SingleFragmentHelper.createIntentByName(v.getContext(),
                        ZuijianFragment.class.getName(), "ZuijianFragment", null, null, BaseFragmentActivity.class);
                Context context = v.getContext();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startActivityForResult(intent, 8);
                }
                AnchorUtil.report(itemView.getContext(), "recommend_in", "首页入口");
                RecommendLog.logDailyRecommendClick(dailyRecommend);
            }
        });
    }

    /**
     * Fills the status-2 psych-test card. Avatar, name and badges are handled as on the
     * detail-info card, and the card adds a match score, the love style text and two progress
     * bars.
     */
    private void bindLoveCondition(final JSONHomePage.PsychTestMatchUser data, final ViewGroup itemView, int pos) {
        if (data == null) {
            return;
        }
        int gender = GenderUtils.getGender();
        int dftAvatar = gender == 1 ? R.drawable.avatar_fate_women : R.drawable.avatar_fate_man;
        //头像
        ImageView ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
        // When getScreenWidth returns 480 or less, the avatar's layout width is halved and the
        // image stretched to fill it, e.g. a width of 200 becomes 100. The cast assumes the avatar
        // sits in a ConstraintLayout.
        if (DpAndPxUtils.getScreenWidth() <= 480) {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) ivHead.getLayoutParams();
            params.width = params.width / 2;
            ivHead.setLayoutParams(params);
            ivHead.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        Builder builder = ImageLoaderApi.Default.fromUrl(data.avatar);
        builder.setFallbackResId(dftAvatar);
        builder.setRoundRadius(DpAndPxUtils.dpToPx(5));
        builder.into(ivHead);
        //姓名
        TextView nameRec = itemView.findViewById(R.id.name_rec);
        nameRec.setText(data.name);
        if (data.vipType == 7) {
            nameRec.setTextColor(ResUtil.getColor(R.color.vip_senior_name));
            nameRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_icon, 0);
        } else if (data.vipType == 8) {
            nameRec.setTextColor(ResUtil.getColor(R.color.vip_senior_name));
            nameRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svip_icon, 0);
        } else {
            nameRec.setTextColor(ResUtil.getColor(R.color.vip_common_name));
            nameRec.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        //认证信息
        ((ImageView) itemView.findViewById(R.id.credit_rec)).setVisibility(data.isCheckZmcredit ? View.VISIBLE : View.GONE);
        ImageView mhrec = (ImageView) itemView
                .findViewById(R.id.middle_high_credit_rec);
        if (!TextUtils.isEmpty(data.creditLevel)) {
            if (data.creditLevel.toLowerCase(Locale.ROOT).equals("high")) {
                mhrec.setImageResource(R.drawable.home_highcredit);
                mhrec.setVisibility(View.VISIBLE);
            } else if (data.creditLevel.toLowerCase(Locale.ROOT).equals("middle")) {
                mhrec.setImageResource(R.drawable.home_midcredit);
                mhrec.setVisibility(View.VISIBLE);
            } else {
                mhrec.setVisibility(View.GONE);
            }
        } else {
            mhrec.setVisibility(View.GONE);
        }
        ImageView certificate_education = itemView
                .findViewById(R.id.certificate_education);
        ImageView certificate_company = itemView
                .findViewById(R.id.certificate_company);
        ImageView certificate_car = itemView
                .findViewById(R.id.certificate_car);
        ImageView certificate_house = itemView
                .findViewById(R.id.certificate_house);
        int visibilityEdu = data.isCheckEducation ? View.VISIBLE : View.GONE;
        int visibilityOccu = data.isCheckOccupation ? View.VISIBLE : View.GONE;
        int visibilityVehi = data.isCheckVehicle ? View.VISIBLE : View.GONE;
        int visibilityHouse = data.isCheckHouse ? View.VISIBLE : View.GONE;
        certificate_education.setVisibility(visibilityEdu);
        certificate_company.setVisibility(visibilityOccu);
        certificate_car.setVisibility(visibilityVehi);
        certificate_house.setVisibility(visibilityHouse);
        //匹配度
        TextView tvMatchProgress = itemView.findViewById(R.id.tv_match_progress);
        tvMatchProgress.setText(String.valueOf(data.matchScore) + "%");
        //恋爱风格
        if (!TextUtils.isEmpty(data.type) && !TextUtils.isEmpty(data.level)) {
            String styleTextContent = buildStyleText(data.type, data.level);
            TextView tvLoveStyle = itemView.findViewById(R.id.tv_love_style);
            tvLoveStyle.setText(styleTextContent);
        }
        //注意
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        boolean isGirl = false;
        if (userPageInfo != null) {
            isGirl = TextUtils.equals(userPageInfo.sex, "2");
        }
        // Each score is shifted and scaled into a progress fraction by a formula chosen by isGirl,
        // and the raw score is passed along too. E.g. anxietyScore 0.5 gives (0.5 + 3) / 6.67 ≈
        // 0.525 when isGirl and (0.5 + 3.375) / 7.5 ≈ 0.517 otherwise.
        float focusValue = (float) (isGirl ? (data.anxietyScore + 3f) / 6.67 : (data.anxietyScore + 3.375) / 7.5);
        MatchProgressView mpvFocus = itemView.findViewById(R.id.mpv_focus);
        mpvFocus.setProgress(focusValue, data.anxietyScore);
        //忽略
        float ignoreValue = isGirl ? (data.avoidScore + 4f) / 10f : (float) ((data.avoidScore + 2.75) / 7.5);
        MatchProgressView mpvIgnore = itemView.findViewById(R.id.mpv_ignore);
        mpvIgnore.setProgress(ignoreValue, data.avoidScore);
        //跳转逻辑
        itemView.findViewById(R.id.cl_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens for an empty testUrl. The entrance parameter is appended with &
                // when the URL already has a query and with ? otherwise, e.g. "/test?id=5" becomes
                // "/test?id=5&appentrance=recommend", and the result goes to the Router.
                if (!TextUtils.isEmpty(data.testUrl)) {
                    String url = data.testUrl.contains("?") ? data.testUrl + "&appentrance=recommend" : data.testUrl + "?appentrance=recommend";
                    Router.build(url).navigate(itemView.getContext());
                }
            }
        });
    }

    /**
     * Fills the to-match card used for statuses 1, 3 and 4; the button's action depends on the
     * status at click time.
     */
    private void bindToMatch(final JSONHomePage.PsychTestMatchUser data, final ViewGroup itemView, int pos) {
        if (data == null) {
            return;
        }
        int gender = GenderUtils.getGender();
        int dftAvatar = gender == 1 ? R.drawable.iv_home_todayrecommend_bluravatar_female : R.drawable.iv_home_todayrecommend_bluravatar_male;
        //头像
        ImageView ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
        // Unlike the other binders, no avatar URL is given here; only the gender-based placeholder
        // id and the corner radius are set.
        Builder builder = ImageLoaderApi.Default.fromContext(ivHead.getContext());
        builder.setPlaceholderId(dftAvatar);
        builder.setRoundRadius(DpAndPxUtils.dpToPx(5));
        builder.into(ivHead);
        //跳转逻辑
        Button btnToMatch = itemView.findViewById(R.id.btm_to_match);
        btnToMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 asks the list adapter to reload the psych-test match. Statuses 3 and 4
                // add the same entrance parameter as the love card, join the result onto
                // ApiUrls.BASE_URL and open it in a SimpleWebFragment. Other statuses do nothing.
                switch (data.status) {
                    case 1:
                        CustomToast.showShortText("您已完成恋爱风格测试，正为您匹配");
                        if (recommendAdapter != null) {
                            recommendAdapter.loadPsychTestMatch();
                        }
                        break;
                    case 3:
                    case 4:
                        if (!TextUtils.isEmpty(data.testUrl)) {
                            String url = data.testUrl.contains("?") ? data.testUrl + "&appentrance=recommend" : data.testUrl + "?appentrance=recommend";
                            Bundle bundle = new Bundle();
                            bundle.putString("bundle_url", ApiUrls.BASE_URL + url);
                            Intent intent = SingleFragmentHelper.createIntentByName(itemView.getContext(),
                                    SimpleWebFragment.class.getName(), "SimpleWebFragment", bundle, null, BaseFragmentActivity.class);
                            itemView.getContext().startActivity(intent);
                            if (data.status == 4) {
                                AnchorUtil.trackEventWithGender("notpurchased-clickmatchbutton");
                            }
                            // Set only after a page was started, so an empty testUrl leaves the
                            // flag unchanged.
                            matched = true;
                        }
                        break;
                }
            }
        });
    }

    /**
     * True after a to-match button opened the test page, until a caller passes false to
     * setMatched.
     */
    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    /**
     * Builds the card list and refreshes the tab area. If both cards are null, the call only
     * stores dailyRecommend and leaves the previous cards and views as they are. A firstCardKey of
     * "dailyRecommendDetailInfo" puts the detail-info card first; any other value, null included,
     * puts the psych-test card first. Either way a missing card is skipped, so cards ends with one
     * or two entries.
     */
    public void setData(JSONHomePage.DailyRecommend dailyRecommend) {
        this.dailyRecommend = dailyRecommend;
        if (dailyRecommend.dailyRecommendDetailInfo != null || dailyRecommend.psychTestMatchUser != null) {
            cards = new ArrayList<>();
            if (TextUtils.equals(dailyRecommend.firstCardKey, "dailyRecommendDetailInfo")) {
                if (dailyRecommend.dailyRecommendDetailInfo != null) {
                    cards.add(dailyRecommend.dailyRecommendDetailInfo);
                }
                if (dailyRecommend.psychTestMatchUser != null) {
                    cards.add(dailyRecommend.psychTestMatchUser);
                }
            } else {
                if (dailyRecommend.psychTestMatchUser != null) {
                    cards.add(dailyRecommend.psychTestMatchUser);
                }
                if (dailyRecommend.dailyRecommendDetailInfo != null) {
                    cards.add(dailyRecommend.dailyRecommendDetailInfo);
                }
            }
            // The holder is created once, from the layout_recommend view, and kept across later
            // setData calls.
            if (viewHolder == null) {
                viewHolder = new DailyRecommendViewHolder(rootView.findViewById(R.id.layout_recommend));
            }
            // cached card views hold the previous data and must be rebuilt
            if (!firstBind) {
                contentLayout.removeAllViews();
                cardViews.clear();
            }
            firstBind = false;
            // Always starts on the left tab, which shows card 0 and builds it anew from the new
            // data.
            viewHolder.updateTabs(true);
        }
    }
}
