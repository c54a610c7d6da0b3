/*
 * Shows one party event as a signed web page in a WebView and, below it, a sign-up button whose
 * image, background and click action follow the user's sign-up state fetched from the server.
 * initViews builds the URLs from the partyId argument, loads the page with extra headers and
 * starts the state loader. Both loader ids run the same PairLoader fetch, and onLoadFinished
 * branches on the id: the state result styles the button, while the confirm result opens the apply
 * screen or shows a toast. Results from the apply and payment screens return through
 * onActivityResult, which restyles the button or reloads the page and state. Sharing uses the
 * title and time that setApplyButton stores, plus a bitmap loaded on demand.
 */
package com.netease.huatian.module.publish;

import com.netease.huatian.common.utils.app.SystemUtils;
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.ImageCall;
import com.netease.huatian.base.image.ImageLoader;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.config.StoragePaths;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.sns.ShareBean;
import com.netease.huatian.module.sns.share.ShareDialog;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.wxapi.WXEntryActivity;
import com.netease.huatian.yxapi.YXEntryActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.HashMap;
import com.netease.huatian.service.http.HTHttpConstants;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.common.utils.app.SystemUtils;

/**
 * Relies on the base loader fragment for startMapLoader, the action bar helper and onCreateViewNR,
 * and fills its party fields only after the first successful state load.
 */
public class PairFragment extends BaseLoaderFragment {

    /**
     * Base of the public share link in mWebUrl; the page actually shown uses TEST_HOST instead.
     */
    public static final String PAIR_URL = ApiUrls.BASE_URL + "/park/party/";
    /**
     * Base of the URL the WebView loads; initViews appends the party id and an access_token query.
     */
    public static final String TEST_HOST = ApiUrls.BASE_URL + "/wap/park/party/";

    public static final String FROM_PAIR_LIST = "from_pair_list";
    /**
     * Read once in onCreate into the static mKeyFrom and forwarded to the data fetch.
     */
    public static final String PAIR_KEY_FROM = "pair_key_from";                     //用来区分有个活动的来源
    /**
     * Key of the party id argument, also sent on to the apply screen.
     */
    public static final String PAIR_ID = "partyId";
    public static final String PAIR_PHOTO_URL = "partyPhotoUrl";
    public static final String PAIR_APPLY_STATE = "partyState";
    /**
     * Keys under which the confirm-state response values are read and then passed to the apply
     * screen, so the same strings must match both the server map and PairApplyFragment.
     */
    public static final String PAIR_SIGNUPITEMA = "signupItemA";
    public static final String PAIR_SIGNUPITEMB = "signupItemB";
    public static final String PAIR_MOBILE = "mobile";
    public static final String GENDER_STRICT = "genderStrict";

    private static final String INDEX = "party";

    public static final int PAY_RESULT = 100;
    public static final int PAY_RESULT_SUCCESS = 98;
    public static final int PAY_RESULT_ERROR = 99;

    /**
     * Action id of the share icon that setApplyButton adds and onActionClick handles.
     */
    public static final int ACTIONBAR_SHARE = 0;

    WebView mWebview;
    CustomProgressDialog mProgressDialog;
    /**
     * Bitmap for the next share; share() clears it after use so the next share fetches or decodes
     * a new one.
     */
    Bitmap mBitmap;
    /**
     * Sign-up button container, hidden until a state load succeeds.
     */
    RelativeLayout mApply;
    /**
     * Found only in setApplyButton, so it is set once a state load has succeeded.
     */
    private ImageView mBtnImage;

    /**
     * Static so the static PairLoader can read it; every instance shares it, so the value from the
     * most recent onCreate is the one sent.
     */
    private static String mKeyFrom;


    String mPairId;
    /**
     * 0 when sign-up is open to both genders, 1 or 2 for the one-gender cases worked out in
     * setApplyButton.
     */
    private int mGenderStrict = 0;

    /**
     * Signed URL the WebView loads; the signature header is computed over this exact string.
     */
    private String mUrl;
    private String mPhotoUrl;
    private String mPairProvince;
    private String mPairTitle;
    private String mPairTime;
    /**
     * Share link without the access_token query.
     */
    private String mWebUrl;
    private boolean isFromList = false;


    /**
     * Request codes used with startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_FOR_APPLY = 50;
    public static final int REQUEST_FOR_PAY = 51;

    /**
     * Result codes the apply screen returns under REQUEST_FOR_APPLY.
     */
    public static final int APPLY_RESULT_AUDITTING = 101;
    public static final int APPLY_RESULT_SUCCESS = 102;
    public static final int APPLY_RESULT_TOPAY = 103;
    public static final int APPLY_RESULT_ERROR = 105;     //应该就是刷新当前页面

    /**
     * Loader ids; both build the same PairLoader, and only onLoadFinished treats them differently.
     */
    public static final int APPLY_STATE_LOADER = 30;
    public static final int CONFIRM_APPLY_STATE_LOADER = 31;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty string when the argument is absent.
        mKeyFrom = BundleUtils.getStringOrDefault(getArguments(), PAIR_KEY_FROM, "");
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.module_publish_pair_layout, container, false);
        mWebview = (WebView) rootView.findViewById(R.id.pair_webview);
        mApply = (RelativeLayout) rootView.findViewById(R.id.pair_apply_layout);
        // initViews runs before initActionBar and needs mWebview and mApply already found, since
        // it configures and hides them.
        initViews(rootView);
        initActionBar();
        getArguments().getString("from");
        return rootView;
    }


    /**
     * Skips silently when the host has no action bar helper.
     */
    private void initActionBar() {
        if (getActionBarHelper() != null) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.actionbar_title_pair));
            getActionBarHelper().setLeftIconVisible(true);
        }
    }


    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // Ignores the id, so the state load and the confirm load fetch the same data for the
        // current party id.
        return new PairLoader(getActivity(), mPairId);
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        // Dismissed for every result, including null or failed ones, since each load start shows
        // the dialog.
        mProgressDialog.dismiss();
        if (loader.getId() == APPLY_STATE_LOADER) {
            // A code other than 1 or a null map leaves the button hidden and the share icon
            // unadded.
            if (data != null
                    && HashMapUtils.getInt(data, "code", 0) == 1) {
                setApplyButton(data);
            }
        } else if (loader.getId() == CONFIRM_APPLY_STATE_LOADER) {
            // Runs after the user taps an open sign-up button; the fresh state decides whether the
            // apply form opens.
            if (data != null) {
                if (HashMapUtils.getInt(data, "code", 0) == 1) {
                    // Carries the party id and the three values from the response into the apply
                    // screen, whose result returns as REQUEST_FOR_APPLY.
                    Bundle applyDatas = new Bundle();
                    applyDatas.putString(PAIR_ID, mPairId);
                    applyDatas.putString(PAIR_SIGNUPITEMA, HashMapUtils.getString(data, PAIR_SIGNUPITEMA));
                    applyDatas.putString(PAIR_SIGNUPITEMB, HashMapUtils.getString(data, PAIR_SIGNUPITEMB));
                    applyDatas.putString(PAIR_MOBILE, HashMapUtils.getString(data, PAIR_MOBILE));


                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PairApplyFragment.class.getName(),
                            "PairApplyFragment", applyDatas, null, BaseFragmentActivity.class);
                    startActivityForResult(intent, REQUEST_FOR_APPLY);
                } else {
                    // On a failed check the server's own message is shown and the button keeps its
                    // state.
                    ToastUtils.showText(getActivity(), HashMapUtils.getString(data, "apiErrorMessage"));
                }
            }
        }
    }


    /**
     * Without arguments the party fields stay null; with them the URLs and photo are set before
     * the page load below uses mUrl.
     */
    @Override
    public void initViews(View rootView) {
        Bundle from = getArguments();
        if (from != null) {
            mPairId = from.getString(PAIR_ID);
            // For party id 12 this gives TEST_HOST + "12?access_token=" + the user id.
            mUrl = TEST_HOST + mPairId + "?access_token=" + Utils.getUserId(getActivity());
            mWebUrl = PAIR_URL + mPairId;
            mPhotoUrl = BundleUtils.getStringOrDefault(from, PAIR_PHOTO_URL, "");
        }

        // Kept hidden until setApplyButton shows it after a successful state load.
        mApply.setVisibility(View.GONE);
        mProgressDialog = new CustomProgressDialog(getActivity());

        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.setHorizontalScrollBarEnabled(false);
        mWebview.getSettings().setSupportZoom(false);
        // JavaScript and DOM storage are turned on for the page's scripts; wide viewport with
        // overview mode fits the page to the screen width.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setBlockNetworkImage(false);
        mWebview.getSettings().setBlockNetworkLoads(false);
        // Sends the app's own user agent so the page loads the same way the app's HTTP calls do.
        mWebview.getSettings().setUserAgentString(HTHttpConstants.getUserAgent());

        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        mWebview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Returning false keeps each link navigation inside this WebView rather than passing it to
        // another app.
        mWebview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the progress dialog once the page passes 60 percent, before it fully
                // loads; onLoadFinished may dismiss it first.
                if (newProgress > 60)
                    dismissDialog();
            }

            public void onReceivedTitle(WebView view, String title) {

            }
        });

        // An exception while building headers or loading is only logged, leaving the page blank
        // and the button hidden.
        try {
            HashMap<String, String> httpHeads = new HashMap<String, String>();
            httpHeads.put("protocol", "http");
            // Signs the full URL, query included, with the user's token secret, so any change to
            // mUrl changes the signature.
            httpHeads.put("signature", HTUtils.encrypt(mUrl, Utils.getTokenSecret(getActivity())));
            httpHeads.put("device_info", SystemUtils.getEncryptedDeviceInfo(getActivity()));
            httpHeads.put("deviceNo", SystemUtils.getDeviceId(getActivity()));

            // The dialog and the state request start only when a network is present; otherwise
            // only a toast appears and nothing loads.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                mWebview.loadUrl(mUrl, httpHeads);
                mProgressDialog.show();
                // No start arguments are needed, since PairLoader takes its party id from mPairId.
                startMapLoader(APPLY_STATE_LOADER, null);
            } else {
                ToastUtils.makeText(getActivity(), R.string.net_err).show();
            }
        } catch (Exception e) {
            L.logException(e);
        }
    }

    @Override
    public void onActionClick(int action, int order) {
        switch (action) {
            case ACTIONBAR_SHARE:
                // mPhotoUrl is empty when the argument was absent, which makes shareWitchImage
                // fall back to the bundled image.
                shareWitchImage(mPhotoUrl);
                break;
        }
    }

    /**
     * Button restyling here needs mBtnImage, which setApplyButton finds, so it assumes a state
     * load has already succeeded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOR_APPLY:
                switch (resultCode) {
                    // Success restyles the button locally and reloads only the page, without
                    // fetching state again.
                    case APPLY_RESULT_SUCCESS:
                        mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_success));
                        mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_success_bg);
                        mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_success);
                        mWebview.reload();
                        break;
                    // An error result reloads both the page and the button state from the server.
                    case APPLY_RESULT_ERROR:
                        mWebview.reload();
                        startMapLoader(APPLY_STATE_LOADER, null);
                        break;
                    // Pending review restyles the button without reloading anything.
                    case APPLY_RESULT_AUDITTING:
                        mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_auditting));
                        mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                        mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_auditting);
                        break;
                    // Points the button at the payment screen, whose result comes back as
                    // REQUEST_FOR_PAY.
                    case APPLY_RESULT_TOPAY:
                        mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_success_bg);
                        mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_topay);
                        mApply.setOnClickListener(setPayOnClickListener());
                    default:
                        break;
                }
                break;
            case REQUEST_FOR_PAY:  //支付回调
                // Activity.RESULT_CANCELED is 0, so only a cancelled payment screen skips the
                // refresh; the dialog is shown because onLoadFinished dismisses it.
                if (resultCode != 0) {
                    // 这里的结果通过跟服务器查询，不可信
                    mProgressDialog.show();
                    startMapLoader(APPLY_STATE_LOADER, null);
                    mWebview.reload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the party data fetch on a background thread; being a static class it holds only the
     * context and id it is given and reads mKeyFrom from the outer class.
     */
    private static class PairLoader extends AsyncTaskLoader {
        private String pairId;
        private Context context;

        public PairLoader(Context context, String id) {
            super(context);
            this.context = context;
            pairId = id;
        }

        @Override
        public Object loadInBackground() {
            return loadData();
        }

        /**
         * Returns the map that onLoadFinished reads the code, state and sign-up fields from.
         */
        public HashMap<String, Object> loadData() {
            return PairDataSource.getPairData(context, pairId, mKeyFrom);
        }
    }

    /**
     * Shares at once with a usable cached bitmap; otherwise it loads the photo at 140 by 140 or
     * decodes the app drawable when there is no URL.
     */
    private void shareWitchImage(String imageUrl) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            share();
        } else {
            if (imageUrl != null && !imageUrl.equals("")) {
                // The dialog covers the async image load and is dismissed in the callback.
                mProgressDialog.show();
                ImageLoader imageLoader = new ImageLoader(getActivity(), 140, 140);
                imageLoader.loadImage(imageUrl, new ImageCall() {

                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl,
                            boolean loadedFromCache) {
                        dismissDialog();
                        // A null bitmap means no share dialog opens for that tap.
                        if (bitmap != null) {
                            mBitmap = bitmap;
                            share();
                        }
                    }
                });
            } else {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huatian);
                share();
            }
        }
    }

    /**
     * Safe to call repeatedly because it only dismisses a dialog that is showing.
     */
    final void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds the share content from the title and time stored by setApplyButton; before a
     * successful state load they are null and format into the text as "null".
     */
    final void share() {
        try {

            String title = String.format(getResources().getString(R.string.pair_share_title), mPairTitle);
            String content = String.format(getResources().getString(R.string.pair_share_content), mPairTime);
            String longcontent = String.format(getResources().getString(R.string.pair_share_longcontent), mPairTitle);
            String shortcontent = String.format(getResources().getString(R.string.pair_share_shortcontent), mPairTitle);

            // Covers a recycled or missing bitmap by falling back to the bundled app image.
            if (mBitmap == null || mBitmap.isRecycled()) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huatian);
            }

            ShareBean shareBean = new ShareBean();
            shareBean.url = mWebUrl;
            shareBean.title = title;
            shareBean.comment = content;
            shareBean.longcomment = longcontent;
            shareBean.shortcomment = shortcontent;
            shareBean.bitmap = mBitmap;
            shareBean.shareType = 9;

            // Writes the bitmap to a new timestamp-named PNG in the image directory so share
            // targets get a file path.
            shareBean.imagePath = ImgUtils.saveBitmap(mBitmap, StoragePaths.IMAGE_DIR
                    + System.currentTimeMillis() + ".png");

            YXEntryActivity.a(this);
            WXEntryActivity.a(this);
            ShareDialog shareDialog = new ShareDialog(this, shareBean);
            shareDialog.build().show();
            // Cleared so each share starts from a new image load or decode.
            mBitmap = null;
        } catch (Exception e) {
            // Any failure while building or showing the share dialog is logged and nothing is
            // shown.
            L.logError(this, "", e);
        }
    }

    /**
     * Maps the pair of user sign-up state and activity state to the button's background, image and
     * click action, and stores the title, time and province used by share().
     */
    private void setApplyButton(final HashMap<String, Object> data) {
        String userSignupState = HashMapUtils.getString(data, "userSignupState");
        String activityState = HashMapUtils.getString(data, "activityState");
        String maleLimit = HashMapUtils.getString(data, "maleLimit");
        String femaleLimit = HashMapUtils.getString(data, "femaleLimit");
        mPairProvince = HashMapUtils.getString(data, "province");
        mPairTitle = HashMapUtils.getString(data, "title");
        mPairTime = HashMapUtils.getString(data, "prettyShortPartyTime");
        // The share icon appears only once state data has loaded, so share() has a title and time
        // to use.
        getActionBarHelper().addActionIcon(ACTIONBAR_SHARE, getResources().getString(R.string.share), R.drawable.actionbar_share);
        int gender = ProfileTableUtils.getGenderByUser(getActivity(), Utils.getGender(getActivity()));
        // Example: maleLimit "20", femaleLimit "0" and a gender value other than 1 gives 1;
        // maleLimit "0", femaleLimit "15" and gender 1 gives 2; both limits nonzero always give 0.
        if (!maleLimit.equals("0") && femaleLimit.equals("0") && gender != 1) {
            mGenderStrict = 1;//限男generlimit
        } else if (maleLimit.equals("0") && !femaleLimit.equals("0") && gender == 1) {
            mGenderStrict = 2;//限女
        } else {
            mGenderStrict = 0;//不限
        }
        // Looked up here rather than in initViews, so code that restyles the image relies on this
        // having run.
        mBtnImage = (ImageView) mApply.findViewById(R.id.pair_participate_btn_image);
        mApply.setVisibility(View.VISIBLE);
        // Combinations not matched below leave the button visible with its layout defaults and no
        // click action set here.
        if (userSignupState.equals("noSignUp")) {
            if (activityState.equals("signUping")) {
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_signuping_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_signuping);
                // Only this case checks the latest state again before opening the apply form,
                // through the confirm loader.
                mApply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mProgressDialog.show();
                        startMapLoader(CONFIRM_APPLY_STATE_LOADER, null);
                    }
                });

            } else if (activityState.equals("fullQuota")) {
                // A full quota shows the general full message unless the gender rule applies, in
                // which case the one-gender image and toast are shown instead.
                if (mGenderStrict == 0) {
                    mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_fullquota));
                    mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                    mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_fullquota);
                } else if (mGenderStrict == 1) {
                    mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_only_boy));
                    mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                    mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_for_boy);
                } else if (mGenderStrict == 2) {
                    mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_only_girl));
                    mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                    mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_for_girl);
                }
            } else if (activityState.equals("signUpEnd")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_signupend));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_signupend);
            }
        } else if (userSignupState.equals("auditFailed")) {
            if (activityState.equals("signUping")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_fail));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_fail);
            } else if (activityState.equals("fullQuota")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_fullquota));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_fullquota);
            } else if (activityState.equals("signUpEnd")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_signupend));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_signupend);
            }
        } else if (userSignupState.equals("hasSignUp")) {
            if (activityState.equals("signUping")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_auditting));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_auditting);
            } else if (activityState.equals("fullQuota")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_fullquota));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_fullquota);
            } else if (activityState.equals("signUpEnd")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_signupend));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_signupend);
            }
        } else if (userSignupState.equals("signUpSuccess")) {
            mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_success));
            mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_success_bg);
            mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_success);

        } else if (userSignupState.equals("toPay")) {
            if (activityState.equals("signUping")) {
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_success_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_topay);
                mApply.setOnClickListener(setPayOnClickListener());
            } else if (activityState.equals("fullQuota")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_fullquota));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_fullquota);
            } else if (activityState.equals("signUpEnd")) {
                mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_signupend));
                mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
                mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_signupend);
            }
        }
        // Checked after every branch, so an ended activity overrides any sign-up state.
        if (activityState.equals("end")) {
            mApply.setOnClickListener(getOnclickListener(R.string.pair_toast_end));
            mApply.setBackgroundResource(R.drawable.module_publish_pair_btn_end_bg);
            mBtnImage.setBackgroundResource(R.drawable.module_publish_pair_btn_end);
        }

    }

    /**
     * Each tap opens the payment screen, whose result onActivityResult handles under
     * REQUEST_FOR_PAY.
     */
    private View.OnClickListener setPayOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = SingleFragmentHelper.createIntentByName(getActivity(), PaymentDialogFragment.class.getName(),
                        "PaymentDialogFragment", null, null, BaseFragmentActivity.class);
                startActivityForResult(i, REQUEST_FOR_PAY);
            }
        };
    }

    /**
     * Returns a listener that only shows the given string resource as a toast, used for each
     * button state that takes no action.
     */
    public View.OnClickListener getOnclickListener(final int toast) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtils.makeText(getActivity(), toast).show();
            }
        };
    }
}
