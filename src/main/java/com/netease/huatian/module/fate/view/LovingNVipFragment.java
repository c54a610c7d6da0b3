/*
 * Shows a member without VIP who has been liked either an empty notice or up to nine avatars with
 * a count tip, and routes every tap to the VIP purchase page while logging an event. onViewCreated
 * creates the presenter and the image fetcher, then calls initViews, which hides the content and
 * asks the presenter for the first load. The presenter reports back through onStartLoading and
 * onLoadingFinish, which pick between the empty view, the avatar grid and an error toast.
 * flushState is called last, and its result arrives in onFlushStateFinish, which clears the like
 * red point.
 */
package com.netease.huatian.module.fate.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONFollowing;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.module.fate.presenter.LovingMVP;
import com.netease.huatian.module.fate.presenter.LovingPresentImpl;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.VisitorListNVipFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.HashMap;
import java.util.Map;

public class LovingNVipFragment extends BaseFragment implements LovingMVP.LovingView {

    /**
     * Created in onViewCreated before initViews runs, so it is null until then; supplies the list
     * data, total size, VIP flag, tip text and error message read by the callbacks and the
     * adapter.
     */
    private LovingMVP.LovingPresenter<JSONFollowing.Followings> mLovingPresenter;
    private View mContentSv;
    private FrameLayout mEmptyFl;
    private TextView buyVip;

    private BaseAdapter mPhotoAdapter;
    private View mPhotoAvatarLayout;
    private TextView mNumberTv;
    private NetworkImageFetcher mImageFetcher;
    private static final int MAX_SHOW_LOVING_NUM = 100000;

    /**
     * Builds the view shown when the total is zero; it is inflated with mEmptyFl only for layout
     * params and not attached, so initViews adds it itself.
     */
    private View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.list_empty_view_nvip, mEmptyFl, false);
        Button vipOpenBtn = (Button) emptyView.findViewById(R.id.btn_vip_open);
        TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_tv);
        TextView vipOpenBtnDescTv = (TextView) emptyView.findViewById(R.id.btn_vip_open_desc);
        vipOpenBtnDescTv.setText(R.string.vip_loving_buy_btn_desc);

        vipOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到开通VIP界面
                jumpToBuyVip();
                // Same event payload as the other buttons, one entry, so the map is sized for one.
                Map<String, String> map = new HashMap<String, String>(1);
                map.put("from", "liked");
                AnchorUtil.trackEvent("recent0_buy_VIP", map);
            }
        });

        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.append("oh~最近没人给你点小心心");
        // The label text is read from the builder only after handleEmptyBtn has had it, so
        // anything that call adds to the builder appears in the label.
        VisitorListNVipFragment.handleEmptyBtn(getActivity(), builder, emptyTv, 2);

        emptyTv.setText(builder.getText());

        return emptyView;
    }


    private void jumpToBuyVip() {
        VipMemberProductFragment.startWithBuyFrom(getActivity(), "love_list",
                "2", "svip_followed");
    }


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against a container here.
        return inflater.inflate(R.layout.loving_nvip_fragment, null);
    }

    @Override
    public void initViews(View contentView) {
        buyVip = (TextView) contentView.findViewById(R.id.buy_vip_bt);
        // Defaults to the female label when no page info is cached, since isMale is only set when
        // the info exists and says male.
        boolean isMale = false;
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (userPageInfo != null && userPageInfo.isMale()) {
            isMale = true;
        }
        buyVip.setText(isMale ? R.string.vip_buy_btn_male : R.string.vip_buy_btn_female);
        buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBuyVip();

                Map<String, String> map = new HashMap<String, String>(1);
                map.put("from", "liked");
                AnchorUtil.trackEvent("recent_buy_VIP", map);
            }
        });

        //空
        mEmptyFl = (FrameLayout) contentView.findViewById(R.id.empty_fl);
        mEmptyFl.addView(createEmptyView(LayoutInflater.from(getActivity())));

        mNumberTv = (TextView) contentView.findViewById(R.id.tv_text);
        mContentSv = contentView.findViewById(R.id.content_sv);
        // Stays hidden until a load succeeds with a non-zero total for a member without VIP.
        mContentSv.setVisibility(View.GONE);

        mPhotoAvatarLayout = contentView.findViewById(R.id.photo_avatar_layout);
        mPhotoAdapter = new LovingPhotoAdapter();

        // Works only because onViewCreated assigned the presenter before calling initViews;
        // results return through onStartLoading and onLoadingFinish.
        mLovingPresenter.loadFollowings(false, 1, 0);

        mPhotoAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBuyVip();

                Map<String, String> map = new HashMap<String, String>(1);
                map.put("from", "liked");
                AnchorUtil.trackEvent("recent_click_unlockarea", map);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the presenter only exists once onViewCreated has run.
        if (mLovingPresenter != null) {
            mLovingPresenter.detachView();
        }
    }

    @Override
    public void onStartLoading() {
        showLoading(true);
    }

    @Override
    public void onLoadingFinish(boolean isSuccess, boolean isRefresh) {
        showLoading(false);

        // Three outcomes: success with a total of zero shows the empty view, any other success
        // goes on to the VIP check, and a failure shows a toast.
        if (isSuccess && mLovingPresenter.getTotalSize() == 0) {
            mEmptyFl.setVisibility(View.VISIBLE);
            mContentSv.setVisibility(View.GONE);

        } else if (isSuccess) {
            // A VIP member gets only a bridge message carrying the flag; neither view's visibility
            // is changed here, so the content view stays hidden.
            if (mLovingPresenter.isVip()) {
                SFBridgeManager.send(1112, mLovingPresenter.isVip());
            } else {
                mEmptyFl.setVisibility(View.GONE);
                mContentSv.setVisibility(View.VISIBLE);


                VisitorListNVipFragment.bindAvatarLayout(mPhotoAvatarLayout, mPhotoAdapter);
                mNumberTv.setText(VisitorListNVipFragment.getHighlightTips(mNumberTv,
                        mLovingPresenter.getDetailText(),
                        ResUtil.getString(R.string.vip_loving_buy_desc)));

                // With exactly one avatar shown, the last character of the buy button label is
                // dropped; the emptiness check keeps length minus one from going negative.
                if (mPhotoAdapter.getCount() == 1 && !TextUtils.isEmpty(buyVip.getText())) {
                    buyVip.setText(buyVip.getText().subSequence(0, buyVip.getText().length() - 1));
                }
            }
        } else {
            // Prefers the presenter's own error text and falls back to the generic error string
            // when it is null or empty.
            if (!TextUtils.isEmpty(mLovingPresenter.getErrorMessage())) {
                CustomToast.showTextImmediately(getActivity(), mLovingPresenter.getErrorMessage());
            } else {
                CustomToast.showToastImmediately(getActivity(), R.string.common_error);
            }

        }
    }

    @Override
    public void onFollowTaskFinish(JSONBase result, FollowRequestBean requestBean) {

    }

    @Override
    public void onFlushStateFinish(JSONBase result) {
        // A null result or a failed one leaves the red point in place.
        if (result != null && result.isSuccess()) {
            RedPointManager.getInstance().clear(RedPointActualType.LIKE);
        }
    }

    /**
     * Draws the avatar grid straight from the presenter's list; getItem and getItemId are not used
     * for lookups, so each cell reads its row by position.
     */
    class LovingPhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = mLovingPresenter.getData().size();
            // Caps the grid at nine cells, e.g. twelve loaded rows give nine.
            return size > 9 ? 9 : size;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when one is passed in, so every branch below must reset
            // whatever the other branch sets.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_photo_item, parent, false);
            }

            View avatarItem = convertView.findViewById(R.id.avatar_item);
            ImageView mAvatarCiv = (ImageView) convertView.findViewById(R.id.civ);
            JSONFollowing.Followings photo = mLovingPresenter.getData().get(position);
            mImageFetcher.displayWithOptions(photo.getAvatar(), mAvatarCiv, true, true);

            TextView mNumberTv = (TextView) convertView.findViewById(R.id.tv_text);
            ImageView mHeartIv = (ImageView) convertView.findViewById(R.id.iv_heart);

            int totalSize = mLovingPresenter.getTotalSize();
            // Only the last visible cell becomes the count badge, and only when the total exceeds
            // nine; e.g. a total of 37 gives nine cells, the ninth reading "30+", while a total of
            // exactly 9 shows no badge.
            if (position == getCount() - 1 && totalSize > 9) {
                mNumberTv.setText((totalSize / 10) * 10 + "+");
                // The corner radius is half the avatar item's width, so the badge background is
                // fully rounded.
                mNumberTv.setBackground(ShapeUtil.createRounded(Color.parseColor("#66cbcbcb"),
                        avatarItem.getLayoutParams().width / 2f));
                int margin = DpAndPxUtils.dpToPx(3.0f);
                mAvatarCiv.setPadding(margin, margin, margin, margin);
                mAvatarCiv.setBackgroundResource(R.drawable.visitor_avatar_red_bg);
                mNumberTv.setVisibility(View.VISIBLE);
                mHeartIv.setVisibility(View.VISIBLE);
            } else {
                // Clears the badge padding, background and icons because a recycled cell may have
                // been the badge cell before.
                mAvatarCiv.setPadding(0, 0, 0, 0);
                mAvatarCiv.setBackground(null);
                mNumberTv.setVisibility(View.GONE);
                mHeartIv.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the shared action bar so only this layout is shown.
        getActionBarHelper().getRootView().setVisibility(View.GONE);

        mLovingPresenter = new LovingPresentImpl(getActivity(), this);
        mLovingPresenter.release();

        // Placeholder avatar for the fetcher: the women icon when the gender is 1, the man icon
        // otherwise.
        int defaultIcon = R.drawable.avatar_fate_man;
        int sex = GenderUtils.getGender();
        if (sex == 1) {
            defaultIcon = R.drawable.avatar_fate_women;
        }
        Bitmap bitmap = ImgUtils.decodeResourceSafe(getActivity().getResources(), defaultIcon);
        mImageFetcher = new NetworkImageFetcher(getActivity(), bitmap);
        mImageFetcher.setBorder(true, 20);
        // Must come after the presenter and the fetcher are set up, since initViews starts loading
        // and the adapter draws through mImageFetcher.
        initViews(view);

        //拉取一遍状态
        mLovingPresenter.flushState();

        // Logs the page entry once per view creation.
        AnchorUtil.onEvent("be_liked_enter");
    }
}
