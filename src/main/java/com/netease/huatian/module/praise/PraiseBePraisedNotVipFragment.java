/*
 * Loads praise data from ApiUrls.PRAISED_LIST and then shows either an empty-state panel or a
 * content panel with a highlight text and a strip of up to nine avatars. Three entry points lead
 * to the VIP purchase page, each with its own tracking event. onViewCreated wires the views,
 * builds the image fetcher and then starts the loader. onLoadFinished fills the list and bean
 * fields, which the inner PhotoGvAdapter reads once VisitorListNVipFragment.bindAvatarLayout binds
 * it.
 */
package com.netease.huatian.module.praise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONPraisePage;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.message.VisitorListNVipFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PraiseBePraisedNotVipFragment extends BaseJsonLoaderFragment {

    /**
     * Posts a form request and parses the reply as JSONPraisePage; onLoadFinished receives the
     * parsed result.
     */
    private static class PraiseBePraisedNotVipLoader extends BaseAsyncTaskLoader<JSONBase> {

        PraiseBePraisedNotVipLoader(Context context) {
            super(context);
        }

        @Override
        public JSONBase loadData() {
            final String url = ApiUrls.PRAISED_LIST;
            List nvps = new ArrayList<>();
            // pageNo and pageSize are both sent as 1, and the value from Utils.getUserId goes in
            // the access_token field.
            nvps.add(new BasicNameValuePair("pageNo", "1"));
            nvps.add(new BasicNameValuePair("pageSize", "1"));
            nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getLoaderContext())));
            String result = HttpUtils.postFormLegacy(getLoaderContext(), url, nvps);
            return GsonUtil.fromJson(result, JSONPraisePage.class);

        }
    }

    private FrameLayout mEmptyFl;
    private TextView numberTv;
    private View contentView;
    private View mPhotoAvatarLayout;
    private PhotoGvAdapter adapter;
    /**
     * Shared with PhotoGvAdapter: filled in onLoadFinished and read by its getCount and getItem.
     */
    private List<JSONPraisePage.PraiseUser> list;
    private NetworkImageFetcher mImageFetcher;
    private TextView buyVip;
    private CharSequence buyVipText;

    /**
     * Holds the last successful response; PhotoGvAdapter.getView reads totalPeople from it, so it
     * is set before the adapter is bound.
     */
    private JSONPraisePage bean;

    @Nullable
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loving_nvip_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        showLoading(true);
        // When getGender returns 1 the women placeholder is used, otherwise the man placeholder;
        // the decoded bitmap becomes the fetcher's default image.
        int defaultRes = GenderUtils.getGender() == 1 ? R.drawable.avatar_fate_women : R.drawable.avatar_fate_man;
        Bitmap defaultMale = ImgUtils.decodeResourceSafe(getActivity().getResources(), defaultRes);
        mImageFetcher = new NetworkImageFetcher(getContext(), defaultMale);
        mImageFetcher.setBorder(true, 20);
        // The fetcher already exists when the loader starts, so it is ready when onLoadFinished
        // binds the adapter whose getView uses it.
        startLoader(0, null);
        AnchorUtil.onEvent("praise_enter");
    }

    @Override
    public void initViews(View view) {
        buyVip = view.findViewById(R.id.buy_vip_bt);
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        // A null page info counts as not male, so the female button text is used.
        boolean isMale = userPageInfo != null && userPageInfo.isMale();
        buyVip.setText(isMale ? R.string.vip_buy_btn_male : R.string.vip_buy_btn_female);
        buyVipText = buyVip.getText();
        buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToVip();
                Map<String, String> trackParams = new HashMap<>(1);
                trackParams.put("from", "praised");
                AnchorUtil.trackEvent("recent_buy_VIP", trackParams);

            }
        });
        mEmptyFl = view.findViewById(R.id.empty_fl);
        // The empty view is built once here; onLoadFinished only switches visibility between
        // mEmptyFl and contentView.
        mEmptyFl.addView(createEmptyView(LayoutInflater.from(getActivity())));
        numberTv = view.findViewById(R.id.tv_text);
        int mContentViewId = R.id.content_sv;
        contentView = view.findViewById(mContentViewId);
        contentView.setVisibility(View.GONE);
        mPhotoAvatarLayout = view.findViewById(R.id.photo_avatar_layout);
        list = new ArrayList<>();
        // The adapter starts with an empty list, and nothing binds it until a non-empty result
        // arrives.
        adapter = new PhotoGvAdapter();
        mPhotoAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToVip();
                Map<String, String> trackParams = new HashMap<>(1);
                trackParams.put("from", "praised");
                AnchorUtil.trackEvent("recent_click_unlockarea", trackParams);

            }
        });
    }

    /**
     * All three purchase entry points pass the same fixed source arguments; each click handler
     * then sends its own tracking event name.
     */
    private void jumpToVip() {
        VipMemberProductFragment.startWithBuyFrom(getContext(), "praise_list", "3", "svip_praised");
    }

    private View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.list_empty_view_nvip, mEmptyFl, false);

        Button btnOpen = v.findViewById(R.id.btn_vip_open);
        TextView textView = v.findViewById(R.id.empty_tv);
        TextView openDesc = v.findViewById(R.id.btn_vip_open_desc);
        openDesc.setText(R.string.vip_praised_buy_btn_desc);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToVip();
                Map<String, String> trackParams = new HashMap<>(1);
                trackParams.put("from", "praised");
                AnchorUtil.trackEvent("recent0_buy_VIP", trackParams);
            }
        });

        // The fixed text goes into a span builder that handleEmptyBtn also works on, with 3 as its
        // last argument, before the builder's text is set on the view.
        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.append("oh~最近没人赞过你");
        VisitorListNVipFragment.handleEmptyBtn(getActivity(), builder, textView, 3);
        textView.setText(builder.getText());

        return v;
    }

    public static PraiseBePraisedNotVipFragment getFragment() {
        return new PraiseBePraisedNotVipFragment();
    }

    @Override
    @Nullable
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        return new PraiseBePraisedNotVipLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        // Loading is hidden for every result; a null result or one that is not a JSONPraisePage
        // leaves the views unchanged.
        showLoading(false);
        if (data instanceof JSONPraisePage) {
            if (data.isSuccess()) {
                bean = (JSONPraisePage) data;
                List<JSONPraisePage.PraiseUser> datalist = bean.praiseUsers;
                // A null list and an empty list both show the empty panel.
                boolean isEmpty = datalist == null || datalist.isEmpty();
                if (isEmpty) {
                    mEmptyFl.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    mEmptyFl.setVisibility(View.GONE);
                    numberTv.setText(VisitorListNVipFragment.getHighlightTips(numberTv, bean.detailText, ResUtil.getString(R.string.vip_praised_buy_desc)));
                    // Clearing first keeps repeated loads from adding duplicates to the shared
                    // list.
                    list.clear();
                    list.addAll(bean.praiseUsers);
                    mPhotoAvatarLayout.setVisibility(View.VISIBLE);
                    VisitorListNVipFragment.bindAvatarLayout(mPhotoAvatarLayout, adapter);

                    // With a single avatar the last character of the button text is cut off. The
                    // cut is taken from the original label, so repeated loads remove only one
                    // character.
                    if (adapter.getCount() == 1 && !TextUtils.isEmpty(buyVipText)) {
                        buyVip.setText(buyVipText.subSequence(0, buyVipText.length() - 1));
                    }
                }
            } else {
                // The server's apiErrorMessage is preferred, and the generic error string is the
                // fallback when it is empty.
                if (!TextUtils.isEmpty(data.apiErrorMessage)) {
                    CustomToast.showThrottledShortText(getContext(), data.apiErrorMessage);
                } else {
                    CustomToast.showThrottledShortToast(getContext(), R.string.common_error);
                }
            }
        }
    }

    private class PhotoGvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the rows at nine: 4 users give 4, 15 users give 9, and a null list gives 0.
            return list == null ? 0 : (list.size() <= 9 ? list.size() : 9);
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_photo_item, parent, false);
            }
            View itemView = convertView.findViewById(R.id.avatar_item);
            ImageView avatar = convertView.findViewById(R.id.civ);
            JSONPraisePage.PraiseUser data = (JSONPraisePage.PraiseUser) getItem(position);
            if (data != null) {
                mImageFetcher.displayWithOptions(data.avatar, avatar, true, true);
            }
            TextView count = convertView.findViewById(R.id.tv_text);
            ImageView heart = convertView.findViewById(R.id.iv_heart);
            int total = Integer.valueOf(bean.totalPeople);
            // Only the last shown row gets the count overlay, and only when totalPeople exceeds
            // nine. The number is rounded down to a multiple of ten, so 57 shows "50+". The
            // background radius is half the item width.
            if (position == getCount() - 1 && total > 9) {
                count.setText(total / 10 * 10 + "+");
                count.setBackground(ShapeUtil.createRounded(Color.parseColor("#66cbcbcb"), itemView.getLayoutParams().width / 2f));
                int padding = DpAndPxUtils.dpToPx(3.0F);
                avatar.setPadding(padding, padding, padding, padding);
                avatar.setBackgroundResource(R.drawable.visitor_avatar_red_bg);
                count.setVisibility(View.VISIBLE);
                heart.setVisibility(View.VISIBLE);

            } else {
                // Every other row resets padding, background and visibility, because convertView
                // may be a recycled overlay row.
                avatar.setPadding(0, 0, 0, 0);
                avatar.setBackground(null);
                count.setVisibility(View.GONE);
                heart.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
