/*
 * Shows the impression tags other users gave one user, with their summed count, plus share buttons
 * on the user's own page or a link to their own page otherwise. The flow runs onCreateViewNR, then
 * initViews, which resolves mUserId and starts loader 1001; onCreateLoader builds a
 * RequestImpressionLoader for that id; onLoadFinished stores mImpression and hands it to
 * setFriendImpression to render. The edit action opens ImpressEditFragment for a result, and a
 * tag-change result reloads. Both back paths return mImpression to the calling activity. share
 * obtains mShareBitmap from the cache, the avatar or a bundled drawable before doShare builds the
 * share content.
 */
package com.netease.huatian.module.profile;

import android.content.Intent;
import com.netease.huatian.common.utils.view.ResUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONImpression;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.profile.tag.ImpressionView;
import com.netease.huatian.module.profile.tag.TagFlowLayout;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;

@RouteNode
public class ImpressionFragment extends BaseJsonLoaderFragment implements OnBackPressedListener {
    /**
     * Action-bar id of the edit button; it stays hidden until setFriendImpression finds tags on
     * the viewer's own page.
     */
    private static final int ACTION_EDIT = 1;
    private static final int LOADER_FRIEND_IMPRESSION = 1001;
    private static final int REQUEST_FOR_EDIT = 101;
    public static final int RESULT_BACK = 1002;
    /**
     * Path segment matching the one doShare places between ApiUrls.BASE_URL and mUserUrl.
     */
    public static final String SHARE_IMPRESSION = "/wap/friendsTag/";
    public static final String USER_ID = "userId";
    /**
     * Last successful load result, handed back to the caller on back; it is null if no load has
     * succeeded yet.
     */
    JSONImpression mImpression;
    private View mDivider;
    private TextView mEmptyText;
    private TextView mGoToMyImpress;
    private TextView mImpressionCount;
    private View mImpressionLayout;
    private ImpressionView mImpressionView;
    /**
     * Cached across shares so the avatar is loaded at most once per fragment; set by share and
     * cleared in onDestroy.
     */
    private Bitmap mShareBitmap;
    private View mShareLayout;
    private View mShareToCircle;
    private View mShareToWeixin;
    /**
     * Filled through Router.inject by the generated injector; an empty value is turned into the
     * session token in initViews.
     */
    @Autowired
    String mUserId;
    private String mUserName;
    /**
     * Set only when the viewed user is the current user, from the "user_url_id" preference;
     * doShare appends it to the share URL.
     */
    private String mUserUrl;

    /**
     * Saves mShareBitmap to a timestamped PNG under Constant.tempDirPath and passes that path as
     * the image URL. It also passes a mutable copy of the bitmap, falling back to the huatian
     * drawable when the cached bitmap is null or recycled.
     */
    private void doShare(XShareType xShareType) {
        String title = getResources().getString(R.string.share_impression_title);
        String content = getResources().getString(R.string.share_impression_content);
        String shareUrl = ApiUrls.BASE_URL + "/wap/friendsTag/" + this.mUserUrl;
        String imagePath = ImgUtils.saveBitmap(this.mShareBitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
        Bitmap copy = (this.mShareBitmap == null || this.mShareBitmap.isRecycled()) ? null : this.mShareBitmap.copy(this.mShareBitmap.getConfig(), true);
        if (copy == null) {
            copy = BitmapFactory.decodeResource(getResources(), R.drawable.huatian);
        }
        ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
        builder.setTitle(title);
        builder.setContent(content);
        builder.setUrl(shareUrl);
        builder.setBitmap(copy);
        builder.setImageUrl(imagePath);
        // The success callback can arrive after the fragment is detached, so statistics and the
        // share task run only while it is still added and getActivity is usable.
        ShareHelper.shareItem(getContext(), xShareType, builder.build(), new OnXShareListenerToastAdapter() {
            @Override
            public void onShareSuccess(XShareType xShareType) {
                super.onShareSuccess(xShareType);
                if (ImpressionFragment.this.isAdded()) {
                    ShareStatistic.anchorTab(ImpressionFragment.this.getActivity(), 0);
                    ProfileTaskHelper.handleShare(ImpressionFragment.this.getActivity(), xShareType);
                }
            }
        });
    }

    /**
     * Edit is hidden first and shown again only when mUserId equals the session token and tags
     * exist. Only tags with isSelected become chips, and total sums their counts: tags A
     * (selected, 3), B (not selected, 5) and C (selected, 2) give two chips and a total of 5. If
     * none are selected, the same empty state as for missing data is shown and total is 0.
     */
    private void setFriendImpression(JSONImpression impressionData) {
        int total;
        getActionBarHelper().setActionVisible(ACTION_EDIT, false);
        int nextIndex = 0;
        if (!(impressionData == null || impressionData.tags == null || impressionData.tags.size() == 0)) {
            if (TextUtils.equals(this.mUserId, Utils.getSessionToken())) {
                getActionBarHelper().setActionVisible(ACTION_EDIT, true);
            }
            this.mEmptyText.setVisibility(View.GONE);
            ArrayList<TagFlowLayout.TagItem> tagItems = new ArrayList<>();
            total = 0;
            for (int tagIndex = 0; tagIndex < impressionData.tags.size(); tagIndex++) {
                JSONImpression.Impression impression = impressionData.tags.get(tagIndex);
                if (impression.isSelected) {
                    TagFlowLayout.TagItem tagItem = new TagFlowLayout.TagItem(impression.tag, false);
                    total += impression.count;
                    tagItem.setRightIcon(impression.count);
                    tagItems.add(tagItem);
                }
            }
            if (tagItems.size() == 0) {
                this.mImpressionView.setVisibility(View.GONE);
                this.mEmptyText.setVisibility(View.VISIBLE);
                this.mImpressionLayout.setMinimumHeight(Utils.dipToPx(getActivity(), 100.0f));
                total = 0;
            } else {
                // Copies the list into an array in order, because setTags takes an array.
                TagFlowLayout.TagItem[] tagItemArr = new TagFlowLayout.TagItem[tagItems.size()];
                while (true) {
                    int index = nextIndex;
                    if (index >= tagItems.size()) {
                        break;
                    }
                    tagItemArr[index] = tagItems.get(index);
                    nextIndex = index + 1;
                }
                this.mImpressionView.setTags(tagItemArr);
                // Minimum height is screen height minus status bar minus 272dp minus action-bar
                // height. At 3x density with a 1920px screen, a 60px status bar and a 48dp action
                // bar, that is 1920 - 60 - 816 - 144 = 900px.
                this.mImpressionLayout.setMinimumHeight(((SystemUtils.getScreenHeight() - SystemUtils.getStatusBarHeight(getActivity())) - Utils.dipToPx(getActivity(), 272.0f)) - ((int) getResources().getDimension(R.dimen.base_action_bar_height)));
                this.mImpressionView.setVisibility(View.VISIBLE);
                this.mEmptyText.setVisibility(View.GONE);
            }
        } else {
            this.mImpressionView.setVisibility(View.GONE);
            this.mEmptyText.setVisibility(View.VISIBLE);
            this.mImpressionLayout.setMinimumHeight(Utils.dipToPx(getActivity(), 100.0f));
            total = 0;
        }
        // Runs on every path so the count label always shows the final total, 0 in the empty
        // cases.
        String countText = getString(R.string.friend_impression_num, new Object[]{String.valueOf(total)});
        SpannableString spannableString = new SpannableString(countText);
        // The highlight assumes the formatted string puts the number at index 4. A total of 12
        // colours characters 4 to 5, that is end index 6.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffea5f")), 4, String.valueOf(total).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mImpressionCount.setText(spannableString);
    }

    /**
     * Router.inject must run before the mUserId checks, because the empty fallback and the
     * current-user test both read the injected value. isCurrentUser decides whether the name and
     * share URL id are loaded. The loader starts last so onCreateLoader sees the resolved id.
     */
    public void initViews(View view) {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.friend_impression));
        getActionBarHelper().addActionButton(ACTION_EDIT, R.string.edit);
        getActionBarHelper().setActionVisible(ACTION_EDIT, false);
        Router.inject(this);
        if (TextUtils.isEmpty(this.mUserId)) {
            this.mUserId = Utils.getSessionToken();
        }
        if (Utils.isCurrentUser(this.mUserId)) {
            this.mUserName = UserInfoManager.getManager().getUserPageInfo() != null ? UserInfoManager.getManager().getUserPageInfo().nickName : "";
            this.mUserUrl = PrefHelper.getString2("user_url_id", null);
        }
        this.mImpressionView = (ImpressionView) view.findViewById(R.id.impression_view);
        // Puts the tag view in its detail mode for this page.
        this.mImpressionView.setIsImpressionDetail(true);
        this.mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        this.mImpressionCount = (TextView) view.findViewById(R.id.impression_num);
        this.mShareToWeixin = view.findViewById(R.id.share_to_weixin);
        this.mShareToCircle = view.findViewById(R.id.share_to_weixin_circle);
        this.mShareLayout = view.findViewById(R.id.share_layout);
        this.mImpressionLayout = view.findViewById(R.id.impress_layout);
        this.mDivider = view.findViewById(R.id.divider);
        this.mGoToMyImpress = (TextView) view.findViewById(R.id.goto_my_impress);
        this.mShareToWeixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImpressionFragment.this.share(XShareType.WEIXIN);
                AnchorUtil.report(ImpressionFragment.this.getActivity(), "impresshare", "friend");
            }
        });
        this.mShareToCircle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImpressionFragment.this.share(XShareType.PENYOUQUAN);
                AnchorUtil.report(ImpressionFragment.this.getActivity(), "impresshare", "fgroup");
            }
        });
        // 我的印象下展示分享,其他人的印象下展示'去看我的印象'
        // 我的印象下展示'编辑'按钮
        if (!TextUtils.equals(this.mUserId, Utils.getSessionToken())) {
            this.mDivider.setVisibility(View.GONE);
            this.mShareLayout.setVisibility(View.GONE);
            this.mGoToMyImpress.setVisibility(View.VISIBLE);
            // Opens the same route for the session user, so the new page shows the viewer's own
            // impressions with share buttons.
            this.mGoToMyImpress.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AnchorUtil.report(ImpressionFragment.this.getActivity(), "clickimplink", "clickimplink");
                    Postcard postcard = Router.build("friendImpression");
                    postcard.withString("userId", Utils.getSessionToken());
                    postcard.navigate(ImpressionFragment.this.getContext());
                }
            });
        }

        // With a null bundle, onCreateLoader builds the request from mUserId alone.
        startLoader(LOADER_FRIEND_IMPRESSION, null);
    }

    public void onActionClick(int actionId, int where) {
        if (actionId == ACTION_EDIT) {
            AnchorUtil.report(getActivity(), "editimpre", "editimpre");
            // Launches the editor in a BaseFragmentActivity under REQUEST_FOR_EDIT so
            // onActivityResult can recognise its return.
            startActivityForResult(SingleFragmentHelper.createIntentByName(getActivity(), ImpressEditFragment.class.getName(),
                    "ImpressEditFragment", null, null, BaseFragmentActivity.class), REQUEST_FOR_EDIT);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a tag-change result from the editor reloads; other results keep the current
        // display.
        if (requestCode == REQUEST_FOR_EDIT && resultCode == ImpressEditFragment.RESULT_TAGS_CHANGE) {
            startLoader(LOADER_FRIEND_IMPRESSION, null);
        }
    }

    /**
     * Returns the loaded impression to the calling activity under "impression" with RESULT_BACK,
     * then finishes.
     */
    public void onBackClick() {
        Intent intent = new Intent();
        intent.putExtra("impression", this.mImpression);
        getActivity().setResult(RESULT_BACK, intent);
        getActivity().finish();
    }

    /**
     * Same hand-back as onBackClick, and returns true to report the press as handled.
     */
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("impression", this.mImpression);
        getActivity().setResult(RESULT_BACK, intent);
        getActivity().finish();
        return true;
    }

    /**
     * Ignores id and bundle, so the request always targets the current mUserId.
     */
    public Loader<JSONBase> onCreateLoader(int id, Bundle bundle) {
        return new NewProfileLoaders.RequestImpressionLoader(getActivity(), this.mUserId);
    }

    public View onCreateViewNR(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // The layout is inflated without a parent, and views are bound before it is returned.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.friends_impression_fragment_layout, null);
        initViews(rootView);
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops the cached bitmap reference without recycling it.
        this.mShareBitmap = null;
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * There are three paths. A usable cached bitmap shares at once. With no avatar URL, the
     * bundled drawable is decoded and cached, then shared. Otherwise the session user's avatar is
     * loaded asynchronously at 400x400, cached on success, and shared only if the fragment is
     * still added.
     */
    public void share(final XShareType xShareType) {
        String avatarUrl = UserPageInfoUtils.getAvatar();
        if (this.mShareBitmap == null || this.mShareBitmap.isRecycled()) {
            if (StringUtils.isEmpty(avatarUrl)) {
                this.mShareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huatian);
                doShare(xShareType);
                return;
            }
            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(avatarUrl);
            builder.setSize(400, 400);
            builder.loadAsync(new ImageLoaderApi.DefaultOnLoadCallback() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    ImpressionFragment.this.mShareBitmap = bitmap;
                    if (ImpressionFragment.this.isAdded()) {
                        ImpressionFragment.this.doShare(xShareType);
                    }
                }
            });
            return;
        }
        doShare(xShareType);
    }

    public void onLoadFinished(Loader<JSONBase> loader, JSONBase result) {
        // A missing loader or result shows the empty text and a highlighted count of 0, matching
        // setFriendImpression's empty case.
        if (loader == null || result == null) {
            this.mEmptyText.setVisibility(View.VISIBLE);
            String countText = getString(R.string.friend_impression_num, new Object[]{String.valueOf(0)});
            SpannableString spannableString = new SpannableString(countText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffea5f")), 4, String.valueOf(0).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mImpressionCount.setText(spannableString);
        } else if (loader.getId() == LOADER_FRIEND_IMPRESSION) {
            // A failed response shows a throttled toast and returns, leaving the previous display
            // and mImpression unchanged.
            if (!result.isSuccess()) {
                CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
                return;
            }
            this.mImpression = (JSONImpression) result;
            setFriendImpression((JSONImpression) result);
        }
    }
}
