/*
 * Shows one person's character column page in a WebView and lets the user share it. Creating the
 * view starts loader 8, whose DataLoader fetches the person detail in the background.
 * onLoadFinished keeps the returned JSON in mData, installs a WebViewClient and loads the page URL
 * taken from that JSON. The share icon is added to the action bar only when the page finishes
 * loading, so sharing reads an mData set by a successful load. Sharing uses a cached avatar bitmap
 * or loads one, then builds the share content and opens the share dialog.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ViewUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.service.http.HTHttpConstants;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 性格专栏
 */
public class CharacterColumnFragment extends BaseLoaderFragment {
    /**
     * Duration passed to ViewUtils.fadeIn when the WebView is revealed after the page loads.
     */
    private static final int FADE_DURATION = 1000;


    /**
     * Set from the "id" argument in onCreateViewNR, before initViews starts loader 8, which hands
     * it to DataLoader.
     */
    private String mCharacterId;
    /**
     * Loader id mapped to InfoLoader in onCreateLoader, which takes the person id from the loader
     * args instead of from mCharacterId.
     */
    private static final int INFO_LOADER = 1;
    /**
     * Person detail JSON from a successful load, null until then. The WebViewClient and share()
     * read title, page URLs and userId from it.
     */
    private JSONObject mData;
    /**
     * True when the person is female. It starts from the "sex" argument and is replaced by userSex
     * == 2 after loading. It picks the her/his pronoun in the share text and is inverted into the
     * isMale flag for the profile page.
     */
    private boolean mIsMM;

    // 分享按钮标识
    private static final int SHARE = 87475;


    /**
     * Argument key for keyFrom, which DataLoader forwards to getPersonDetail.
     */
    public static final String CHARACTOR_KEY_FROM = "key_from";
    // 从哪里进的性格专栏
    public String keyFrom;
    /**
     * Sent as from_index when a profile is opened from the page.
     */
    private static final String INDEX = "xunren";
    /**
     * Starts as the "avatar" argument and is replaced by userAvatar after loading; the share
     * action loads the image from it.
     */
    private String mAvatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        Bundle arguments = getArguments();
        mIsMM = arguments.getBoolean("sex");
        mAvatarUrl = arguments.getString("avatar");
        keyFrom = arguments.getString(CHARACTOR_KEY_FROM);
    }

    private WebView mWebView;
    private View mLoading;
    private ImageView mStubImageView;


    private static final String CONTENT_TEMPLATE = "<!doctype html>"
            + "<html lang=\"en\">"
            + "<head>"
            + "<meta charset=\"UTF-8\" />"
            + "<link rel=\"stylesheet\" href=\"./character_column.css\" type=\"text" + "/css\"/>" +
            "</head><body><div class=\"subject-content\">%s</div></body></html>";


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.character_column, container, false);
        mWebView = (WebView) (view.findViewById(R.id.webview));
        mLoading = view.findViewById(R.id.loading);
        Bundle arguments = getArguments();
        // Must be set before initViews below, because the loader started there reads it.
        mCharacterId = arguments.getString("id");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);  //啟用 JavaScript

        settings.setBuiltInZoomControls(false);  //是否使用縮放,false爲不使用
        settings.setUseWideViewPort(true);//是否支持viewport屬性
        settings.setLoadWithOverviewMode(true);//是否以概覽模式加載頁面
        // The page is requested with the same user agent string as the app's HTTP layer.
        settings.setUserAgentString(HTHttpConstants.getUserAgent());

        settings.setDomStorageEnabled(true);
        // initViews shows the spinner and starts the loader, so mLoading and mCharacterId must
        // already be set.
        initViews(view);
        return view;
    }

    @Override
    public void showLoading(boolean show) {
        // Showing brings the spinner above the WebView. Hiding fades in the WebView that
        // onPageStarted made invisible.
        if (show) {
            if (mLoading != null) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.bringToFront();
            }
        } else {
            if (mWebView != null) {
                ViewUtils.fadeIn(mWebView, FADE_DURATION);
            }
            if (mLoading != null) {
                mLoading.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void initViews(View view) {
        showLoading(true);
        // Id 8 maps to DataLoader in onCreateLoader and is handled in onLoadFinished. The args are
        // null because DataLoader takes its id and keyFrom from fields.
        startMapLoader(8, null);
    }


    private void initActionBar() {
        if (getActionBarHelper() != null && getActivity() != null) {
            // Registers the share icon under SHARE, the id onActionClick dispatches on. It is
            // called from onPageFinished, so the icon appears only after the page has loaded.
            getActionBarHelper().addActionIcon(SHARE, getResources().getString(R.string.share), R.drawable.actionbar_share);
            getActionBarHelper().setTitle(ResUtil.getString(R.string.chacater_column));
        }
    }

    @Override
    public void onActionClick(int id, int position) {
        switch (id) {
            case SHARE:
                shareWitchImage(mAvatarUrl);
                break;
        }
    }

    // 参数为分享时使用的头像地址
    private void shareWitchImage(String imageUrl) {
        // The dialog is dismissed inside share(), once a bitmap is available.
        mProgressDialog = new CustomProgressDialog(getActivity());
        mProgressDialog.show();
        // A cached, unrecycled bitmap is shared at once. Otherwise the avatar is loaded
        // asynchronously at the screen's target resolution, and share runs from onLoadSuccess.
        if (mAvaterBitmap == null || mAvaterBitmap.isRecycled()) {
            int[] targetRes = ImgUtils.getTargetResolution(getActivity());
            if (targetRes.length < 2) return;
            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(imageUrl);
            builder.setSize(targetRes[0], targetRes[1]);
            builder.loadAsync(new ImageLoaderApi.DefaultOnLoadCallback() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    share(bitmap);
                }
            });
        } else {
            share(mAvaterBitmap);
        }
    }


    private void share(Bitmap bitmap) {
        try {
            // Kept only for the duration of this call; it is cleared again at the end.
            mAvaterBitmap = bitmap;

            String title = JsonUtils.optUnescapedString(mData, "title", "");
            String shareTitle = getActivity().getString(R.string.share_chacater_column_title, title);
            String content;
            String url;


            // Falls back to DEFAULT_SHARE_URL when the JSON has no xunWebPage.
            url = JsonUtils.optUnescapedString(mData, "xunWebPage",
                    ApiUrls.DEFAULT_SHARE_URL);
            String pronoun = mIsMM ? getActivity().getString(R.string.her_string)
                    : getActivity().getString(R.string.his_string);
            content = getActivity().getString(R.string.share_chacater_column_content, title, pronoun);

            // A missing or recycled bitmap is replaced by the huatian drawable, so the share
            // always carries an image.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.huatian);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // The file is named by the current time in milliseconds, so repeated shares write
            // distinct PNG files in the temp directory.
            String imageUrl = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
            ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
            builder.setTitle(shareTitle);
            builder.setContent(content);
            builder.setUrl(url);
            builder.setBitmap(bitmap);
            builder.setImageUrl(imageUrl);
            ShareContent shareContent = builder.build();

            ShareHelper.showDefaultDialog(getContext(), shareContent, new OnXShareListenerToastAdapter() {
                @Override
                public void onShareSuccess(XShareType channel) {
                    super.onShareSuccess(channel);
                    // The callback can arrive after the fragment is detached, and getActivity()
                    // below needs it attached.
                    if(!isAdded()) return ;
                    ShareStatistic.anchorTab(getActivity(), 6);
                    ProfileTaskHelper.handleShare(getActivity(), channel);
                }
            });
            // Clearing the cache means each later share reloads the avatar from mAvatarUrl.
            mAvaterBitmap = null;
        } catch (Exception e) {
            // Any failure while building the share is only logged; no message is shown to the
            // user.
            L.error(e);
        }
    }

    /**
     * Avatar bitmap set at the start of share() and cleared at its end.
     */
    private Bitmap mAvaterBitmap;
    private CustomProgressDialog mProgressDialog;

    @Override
    public void onBackClick() {
        L.log("onBackClick", "onBackClick");
        super.onBackClick();
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case INFO_LOADER:
                // The id comes from the loader args and defaults to "" when absent.
                return new InfoLoader(getActivity(),
                        BundleUtils.getStringOrDefault(args, "id",
                                ""));
            case 8:
                return new DataLoader(getActivity(), mCharacterId, keyFrom);
        }

        // Any id other than 1 or 8 gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        switch (loader.getId()) {
            case 8:
                if (data != null) {

                    // Code 1 means success. Any other value shows the server's apiErrorMessage
                    // instead.
                    int code = (Integer) data.get("code");
                    if (code == 1) {
                        mData = (JSONObject) data.get("json");
                        // The client is installed before loadUrl, so its callbacks apply to this
                        // load.
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                showLoading(false);
                                initActionBar();
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                // The page stays hidden while it renders, and onPageFinished fades
                                // it back in.
                                mWebView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url.toLowerCase().startsWith("jiaoyou://profile")) {
                                    // Returning true here drops a repeated fast tap without
                                    // opening a second profile.
                                    if (ClickUtil.isFastClick()) return true;

                                    Bundle bundle = new Bundle();

                                    String uid = JsonUtils.optUnescapedString(mData, "userId", null);
                                    bundle.putString("user_id", uid);
                                    bundle.putString("from_index", INDEX);
                                    // The profile page takes a male flag, so the female flag is
                                    // inverted.
                                    bundle.putBoolean("com.netease.huatian.isMale", !mIsMM);
                                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                                            NewProfileFragment.class.getName()
                                            , "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
                                    getActivity().startActivity(intent);
                                } else {
                                    AnchorUtil.onEvent("AD_LINK");
                                    Postcard postcard = Router.build(url);
                                    postcard.setFrom("from_character");
                                    postcard.navigate(view.getContext());
                                }
                                return true;
                            }
                        });

                        // userSex 2 marks female. A missing value defaults to 1, which counts as
                        // male.
                        mIsMM = JsonUtils.optInt(mData, "userSex", 1) == 2;
                        mAvatarUrl = JsonUtils.optUnescapedString(mData, "userAvatar", "");
                        String url = JsonUtils.optUnescapedString(mData, "xunWapPage", "");
                        String account = Utils.getCurrentAccountName(getActivity());
                        // The account name is appended as access_token; for example, xunWapPage
                        // "p" and account "a" give "p?access_token=a".
                        StringBuffer url1 = new StringBuffer().append(url).append("?access_token=").append(account);
                        mWebView.loadUrl(url1.toString());

                    } else {
                        CustomToast.showThrottledShortText(getActivity(),
                                (String) data.get("apiErrorMessage"));
                    }
                } else {
                    // Null data is treated as a network failure.
                    CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the person detail with no entry source.
     */
    private static class InfoLoader extends AsyncTaskLoader<HashMap<String, Object>> {

        private String id;
        private Context context;

        public InfoLoader(Context context, String id) {
            super(context);
            this.context = context;
            this.id = id;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            // Passes null where DataLoader passes keyFrom.
            return PublishDataApi.getPersonDetail(this.context, this.id, null);
        }
    }

    /**
     * Fetches the person detail for loader 8 and tags the request with the entry source.
     */
    private static class DataLoader extends AsyncTaskLoader<HashMap<String, Object>> {

        private String id;
        private String keyFrom;
        private Context context;

        public DataLoader(Context context, String id, String keyFrom) {
            super(context);
            this.context = context;
            this.id = id;
            this.keyFrom = keyFrom;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            // keyFrom tells getPersonDetail where the column was opened from.
            return PublishDataApi.getPersonDetail(this.context, this.id, keyFrom);
        }
    }
}
