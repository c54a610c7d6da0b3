/*
 * Builds a share poster from a love-wall answer (topic title, trimmed answer text, author name and
 * avatar, and a QR code) and shows a horizontal row of share channels under it. Tapping a channel
 * snapshots the whole scrolling poster into a bitmap, shrinks it below a byte cap, saves it as a
 * PNG and passes it to the share helper. startFragment packs the answer's fields into a Bundle and
 * opens the fragment in a generic host activity; onViewCreated reads them back into fields before
 * initUI uses them. qrCodeURL caches its link in baseQrcodeUrl, which sharePointIdeal reuses as
 * the shared URL, so initUI must run before any share. After a successful share, the share is
 * reported to the server and the host activity closes.
 */
package com.netease.huatian.love;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONLoveTopicIdeaBean;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.view.XSocialDefaultShareView;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.QRCodeGenerateUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LoveIdeaWallShareFragment extends BaseFragment {
    private RecyclerView shareItemsRecyclerView;
    /**
     * Both default to 0 when a key is absent, but stay null if the arguments bundle itself is
     * null.
     */
    private Long mTopicId, mViewId;
    /**
     * Filled lazily by qrCodeURL; sharePointIdeal reads the field directly, so it holds the link
     * only after initUI has built the QR code.
     */
    private String baseQrcodeUrl = null;
    private String mTopicTitle = "";
    private String mViewContent = "";
    private String mUserName = "";
    private String mUserAvatar = "";
    private int mUserSex;
    /**
     * Cap on Bitmap.getByteCount, 10,485,760 bytes; with ARGB_8888 at 4 bytes per pixel this is
     * about 2.6 million pixels.
     */
    private static final int SHARE_BITMAP_LENGTH_LIMIT = 10 * 1024 * 1024;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.love_idea_wall_share_base_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keys must match the ones written by startFragment.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTopicTitle = BundleUtils.getStringOrDefault(bundle, "title", "");
            mViewContent = BundleUtils.getStringOrDefault(bundle, "content", "");
            mUserName = BundleUtils.getStringOrDefault(bundle, "user_name", "");
            mUserAvatar = BundleUtils.getStringOrDefault(bundle, "user_avatar", "");
            mUserSex = BundleUtils.getIntOrDefault(bundle, "user_sex", 0);
            mTopicId = BundleUtils.getLongOrDefault(bundle, "topicId", 0L);
            mViewId = BundleUtils.getLongOrDefault(bundle, "viewId", 0L);
        }
        // initViews is empty; initUI does all the wiring, and it needs getView(), which is set by
        // this point.
        initViews(view);
        initUI();
    }

    /**
     * 截图画布截图保存到图片
     *
     * @param type 分享类型
     */
    private void captureViewAndShare(XShareType type) {
        // The scroll view is only as tall as the viewport, so the children's heights are summed to
        // size the bitmap for the full poster, including the part scrolled off screen.
        final View rootView = getView();
        NestedScrollView scrollView = rootView.findViewById(R.id.share_scroll_view);
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // Example: a 1080-wide view with 2400 px of content gives 1080 × 2400 × 4 = 10,368,000
        // bytes, just under the share limit.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        scrollView.draw(new Canvas(bitmap));
        if (bitmap != null) {
            sharePointIdeal(bitmap, type);
        } else {
            CustomToast.showShortText("分享失败");
        }
    }

    @Override
    public void initViews(View view) {

    }

    private void initUI() {
        // Hides the action bar and makes the status bar translucent so the poster fills the
        // screen.
        getActionBarHelper().getRootView().setVisibility(View.GONE);
        StatusBarCompat.setTranslucent(this.getActivity(), null);
        TextView questionTv = getView().findViewById(R.id.point_ideal_question_tv);
        TextView answerTv = getView().findViewById(R.id.point_ideal_anwser_tv);
        TextView userNameTv = getView().findViewById(R.id.user_name_tv);
        ImageView userAvatar = getView().findViewById(R.id.user_avatar_imgView);
        ImageView qrcodeView = getView().findViewById(R.id.qr_code_imgView);

        questionTv.setText(mTopicTitle);
        // Text longer than 118 characters is cut to 118 plus "...", so a 200-character answer
        // becomes 121 characters before the quotes are added.
        mViewContent = mViewContent == null ? "" : mViewContent;
        if (!TextUtils.isEmpty(mViewContent) && mViewContent.length() > 130 - 12) {
            mViewContent = mViewContent.substring(0, 118) + "...";
        }

        SpannableStringBuilder spanContent = TextSpanEngine.getInstance(this.getActivity())
                .toSpannableForView(mViewContent, answerTv);
        // The quotation marks are added around the spannable result, so TextSpanEngine never sees
        // them.
        spanContent.insert(0, "“");
        spanContent.insert(spanContent.length(), "”");
        answerTv.setText(spanContent);
        // Size tiers use the trimmed length without quotes: up to 24 gives 18sp, 25 to 84 gives
        // 15sp, and longer text gives 13sp. A truncated 121-character answer lands in the smallest
        // tier. The first setLineSpacing argument is extra spacing in pixels.
        int length = mViewContent.length();
        if (length <= 24) {
            answerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            answerTv.setLineSpacing(15, 1);
        } else if (length <= 24 * 3 + 12) {
            answerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            answerTv.setLineSpacing(10, 1);
        } else {
            answerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            answerTv.setLineSpacing(5, 1);
        }
        // Very short answers of up to 8 characters are centred on both axes; longer ones are
        // centred only vertically.
        answerTv.setGravity(length <= 8 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);

        if (!TextUtils.isEmpty(mUserName)) {
            // Names longer than 6 characters are cut to 6 plus "...".
            mUserName = mUserName.length() > 6 ? mUserName.substring(0, 6) + "..." : mUserName;
        } else {
            mUserName = "";
        }
        userNameTv.setText(getString(R.string.huatian_user_tag) + " " + mUserName);
        // Sex 1 picks the default avatar background; any other value, including the default 0,
        // picks the women's one.
        int avatarResId = mUserSex == 1 ? R.drawable.base_avatar_default_bg : R.drawable.base_avatar_default_woman_bg;
        int avatarSize = DpAndPxUtils.dpToPx(40.0F);
        // Loads the avatar as a 40dp center-cropped square and falls back to the sex-based
        // drawable.
        Builder builder = ImageLoaderApi.Default.fromUrl(mUserAvatar);
        builder.setSize(avatarSize, avatarSize);
        builder.setCenterCrop(true);
        builder.setFallbackResId(avatarResId);
        builder.into(userAvatar);

        // This call also fills baseQrcodeUrl for later sharing. If the encoder returns null, the
        // image view keeps its layout default.
        Bitmap qrcodeBmp = QRCodeGenerateUtils.encodeQrBitmap(qrCodeURL(),
                Utils.dipToPx(this.getActivity(), 400.0F), 0);
        if (qrcodeBmp != null) {
            qrcodeView.setImageBitmap(qrcodeBmp);
        }

        // The custom font is applied only to the poster's fixed labels.
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.fz_rough_elegant);
        ((TextView) getView().findViewById(R.id.share_title_tv)).setTypeface(typeface);
        ((TextView) getView().findViewById(R.id.look_more_tv)).setTypeface(typeface);
        ((TextView) getView().findViewById(R.id.huatian_tv)).setTypeface(typeface);
        ((TextView) getView().findViewById(R.id.bottom_desc_tv)).setTypeface(typeface);

        // The same list feeds both binding and click handling, so an adapter position maps
        // straight to a share item.
        List<XBaseShareItem> shareItems = new XSocialDefaultShareView(getContext()).getShareItems();
        ListAdapter listAdapter = new ListAdapter(getContext()) {
            @Override
            public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
                return new ShareItemHolder(inflateItemView(R.layout.love_idea_wall_share_item, parent));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ShareItemHolder holder1 = (ShareItemHolder) holder;
                XBaseShareItem shareItem = shareItems.get(position);
                holder1.shareItemTv.setText(shareItem.getTitle());

                Drawable drawable = ResUtil.getDrawable(shareItem.getIconRes());
                // setCompoundDrawables draws nothing without bounds, so the icon's intrinsic size
                // is set and the icon is placed above the label.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder1.shareItemTv.setCompoundDrawables(null, drawable, null, null);
            }
        };

        shareItemsRecyclerView = getView().findViewById(R.id.share_item_recycler_view);
        shareItemsRecyclerView.setLayoutManager(new LinearLayoutManager(shareItemsRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                XBaseShareItem shareItem = shareItems.get(position);
                final XShareType type = shareItem.getShareType();
                // Each tap captures the poster again at tap time.
                captureViewAndShare(type);
            }
        });

        shareItemsRecyclerView.setAdapter(listAdapter);
        // Data is set only after the adapter is attached to the list.
        listAdapter.setData(shareItems);
        getView().findViewById(R.id.share_cancle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is alone in its host activity, so cancelling finishes that
                // activity.
                getActivity().finish();
            }
        });
    }

    /**
     * viewContainerBean and its user must be non-null. Null strings are stored as "", and nothing
     * happens when context is null.
     */
    public static void startFragment(Context context, JSONLoveTopicIdeaBean.ViewContainerBean viewContainerBean, String title) {
        if (null != context) {
            Bundle b = new Bundle();
            b.putString("title", title == null ? "" : title);
            b.putString("content", viewContainerBean.content == null ? "" : viewContainerBean.content);
            b.putLong("topicId", viewContainerBean.topicId);
            b.putLong("viewId", viewContainerBean.viewId);
            b.putString("user_avatar", viewContainerBean.user.avatar == null ? "" : viewContainerBean.user.avatar);
            b.putString("user_name", viewContainerBean.user.nickName == null ? "" : viewContainerBean.user.nickName);
            b.putInt("user_sex", viewContainerBean.user.sex);
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    LoveIdeaWallShareFragment.class.getName(),
                    "LoveIdeaWallShareFragment", b,
                    null, BaseFragmentActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The link is built once per instance and rebuilt only while the field is empty. The app link
     * is URL-encoded as a single value so its own ? and = cannot split the outer query, and it is
     * placed last after appLink=.
     */
    private String qrCodeURL() {
        if (TextUtils.isEmpty(baseQrcodeUrl)) {
            try {
                String appLink = String.format("jiaoyou://loveview?topicId=%s", mTopicId);
                String appLinkEncode = URLEncoder.encode(appLink, "utf-8");
                String urlText = String.format(ApiUrls.BASE_URL + "/webapp/special/lovewall?viewId=%s&qrcode=wall&appLink=", mViewId);
                baseQrcodeUrl = urlText + appLinkEncode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return baseQrcodeUrl;
    }

    /**
     * Holder for one share channel; its label TextView shows both the title and the icon.
     */
    private static class ShareItemHolder extends ItemViewHolder {
        TextView shareItemTv;

        public ShareItemHolder(View itemView) {
            super(itemView);
            shareItemTv = itemView.findViewById(R.id.share_item_tv);
        }
    }

    /**
     * Returns without sharing when there is no bitmap or the activity is gone or finishing.
     */
    private void sharePointIdeal(Bitmap bitmap, XShareType type) {
        if (bitmap == null) {
            return;
        }
        if (getActivity() == null || getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        Bitmap shareBmp = bitmap;
        //缩小图片直到不超过大小限制
        while (shareBmp.getByteCount() > SHARE_BITMAP_LENGTH_LIMIT) {
            Matrix m = new Matrix();
            m.setScale(0.7f, 0.7f);
            shareBmp = Bitmap.createBitmap(shareBmp, 0, 0, shareBmp.getWidth(), shareBmp.getHeight(), m, true);
        }
        // A timestamp in the temp directory gives each share its own file name.
        String fileName = Constant.tempDirPath + System.currentTimeMillis() + ".png";
        String filePath = ImgUtils.saveBitmap(shareBmp, fileName);
        ShareContent.ShareContentBuilder shareContentBuilder = new ShareContent.ShareContentBuilder();
        // Both the bitmap and the saved file path are passed, so share handlers can use either
        // one.
        shareContentBuilder.setBitmap(shareBmp);
        shareContentBuilder.setImageUrl(filePath);
        shareContentBuilder.setTitle(mTopicTitle);
        shareContentBuilder.setContent("我在示例社区发现一个精彩回答，来看看");
        shareContentBuilder.setUrl(baseQrcodeUrl);
        ShareContent shareContent = shareContentBuilder.build();

        ShareHelper.shareImgItem(getContext(), type, shareContent, new OnXShareListenerToastAdapter() {
            @Override
            public void onShareSuccess(XShareType type) {
                super.onShareSuccess(type);
                // The callback can arrive after the fragment is detached; isAdded guards the
                // getActivity() calls below.
                if (!isAdded()) return;
                loveviewShareFinish();
                ProfileTaskHelper.handleShare(getActivity(), type);
                getActivity().finish();
            }
        });
    }

    /**
     * Fire-and-forget form post of the viewId and the current user's token; the response is
     * ignored.
     */
    private void loveviewShareFinish() {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("viewId", String.valueOf(mViewId)));
        String token = Utils.getUserId(AppUtil.getApplication());
        list.add(new BasicNameValuePair("access_token", token));
        HttpUtils.postFormIgnoreResult(ApiUrls.LOVE_VIEW_SHARE_FINISH, list);
    }
}
