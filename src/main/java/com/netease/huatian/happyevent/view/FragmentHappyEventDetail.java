/*
 * Shows one love-story detail page in a WebView and lets the user share it. Arguments are read in
 * onCreate. onActivityCreated then builds loadUrl from the detail id and user id, and after that
 * loadView configures the WebView, writes server cookies when the URL is on ApiUrls.BASE_URL, and
 * starts loading, so buildDetailsUrl must run first. The page title reported by the WebView
 * replaces mPairTitle, which becomes part of the share title. Sharing starts either from the
 * action-bar share item or from the page navigating to a URL whose host is showShareDialog. Both
 * go through shareWitchImage and share, which send the token-free mWebUrl.
 */
package com.netease.huatian.happyevent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.service.http.HTHttpConstants;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

import java.util.HashMap;

public class FragmentHappyEventDetail extends BaseLoaderFragment {

    /**
     * DEATIL_ID and HAPPY_EVENT_SOURCE are argument keys read in initailData;
     * HAPPY_EVENT_FROM_MINE is a channel value, not a key, and it hides the share action.
     */
    public static final String DEATIL_ID = "detail_id";
    public static final String HAPPY_EVENT_SOURCE = "event_source";
    public static final String HAPPY_EVENT_FROM_MINE = "event_source_from_mine";
    public static final String EVENT_TITLE = "event_title";

    private CustomProgressDialog customProgressDialog;
    private WebView mWebView;

    private boolean showWishes;
    private String detailId;
    private View root;
    private Context mContext;
    private String loadUrl;
    private String mPairTime;
    private String mPairTitle;
    private String mWebUrl;
    
    /**
     * Source channel from the arguments; an empty value keeps the share action visible.
     */
    private String mChannel = "";

    /**
     * Image for the next share; it is cleared after each share, so the next one decodes the
     * default drawable again.
     */
    private Bitmap mBitmap;

    /**
     * Action id that initActionBar registers and onActionClick matches.
     */
    public static final int ACTIONBAR_SHARE=0;

    /**
     * 婚礼详情传一个event_id进来就可以了
     * @param extras
     * @param eventId
     * @param eventTitle
     *
     * @return bundle
     */
	public static Bundle buildBundle(Bundle extras, String eventId, String eventTitle) {
		// A null extras gets a new Bundle; existing values under the same keys are overwritten.
		if (extras == null) {
			extras = new Bundle();
		}
		extras.putString(DEATIL_ID, eventId);
		extras.putString(EVENT_TITLE, eventTitle);
		return extras;
	}
	
	/**
	 * For example, id "42" gives HAPPY_EVENT_DETAIL_URL + "42?access_token=" + the user id.
	 * mWebUrl keeps the same URL without the access token as the shared link.
	 */
	private void buildDetailsUrl(){
		// With no id argument, detailId is "", so both URLs use HAPPY_EVENT_DETAIL_URL with
		// nothing appended before the query.
		String mToken = Utils.getUserId(getActivity());
		if (showWishes) {
			loadUrl = ApiUrls.HAPPY_EVENT_DETAIL_URL + detailId + "?access_token=" + mToken;
		} else {
			loadUrl = ApiUrls.HAPPY_EVENT_DETAIL_URL + detailId + "?access_token=" + mToken;
		}
		mWebUrl = ApiUrls.HAPPY_EVENT_DETAIL_URL + detailId;
	}

    private HashMap<String, String> creatWapHearder() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("protocol", "http");
        try {
            maps.put("signature", HTUtils.encrypt(loadUrl, Utils.getTokenSecret(getActivity())));
        } catch (Exception e) {
            L.error(e);
        }
        maps.put("device_info", Env.getDeviceInfoJson(getActivity()));
        maps.put("deviceNo", Env.getUuid(getActivity()));
        maps.put("channel", Env.getChannel(getActivity()));
        return maps;
	}

    private void initActionBar() {
		// Returns early when the host supplies no action bar helper.
		if (this.getActionBarHelper() == null) {
			return;
		}
		getActionBarHelper().setTitle(R.string.love_story_detail);
		getActionBarHelper().setActionsVisible(true);
		// Only pages opened with the HAPPY_EVENT_FROM_MINE channel lack the share action;
		// startFragment(Activity, String) passes no channel, so pages it opens always have it.
		if(!HAPPY_EVENT_FROM_MINE.equals(mChannel)){
			getActionBarHelper().addAction(ACTIONBAR_SHARE, getResources().getString(R.string.share), R.drawable.actionbar_share);
		}
	}

    private void initailData() {
        // Missing arguments read as empty strings, so detailId and mChannel are never null.
        detailId = BundleUtils.getStringOrDefault(getArguments(), DEATIL_ID, "");
        mChannel = BundleUtils.getStringOrDefault(getArguments(), HAPPY_EVENT_SOURCE, "");
        showWishes = Utils.hasUserId(getActivity());
        mPairTime = DateUtils.formatDate(System.currentTimeMillis());
        // Default title used for sharing until the WebView reports the page title.
        mPairTitle=getResources().getString(R.string.love_story_detail);
	}

    private void loadView() {
        // The dialog can be cancelled by the user and is dismissed in onPageFinished; cancelling
        // it does not stop the load.
        customProgressDialog = new CustomProgressDialog(getContext());
        customProgressDialog.setCancelable(true);
        customProgressDialog.setCanceledOnTouchOutside(true);
        customProgressDialog.show();
        // LOAD_NO_CACHE makes each visit fetch the page from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUserAgentString(HTHttpConstants.getUserAgent());
        settings.setDomStorageEnabled(true);
        // Cookies are written only for the app's own server, and they are set before loadUrl
        // starts the request.
        if (loadUrl.startsWith(ApiUrls.BASE_URL))
            synCookies(loadUrl);
        mWebView.loadUrl(loadUrl);
        mWebView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onReceivedTitle(WebView view, String title) {
        		super.onReceivedTitle(view, title);
        		// The page title reported by WebView feeds the share title built in share().
        		mPairTitle=title;
        	}
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                customProgressDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for an empty URL lets the WebView handle it itself.
                if (StringUtils.isEmpty(url)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // Any URL whose host is showShareDialog, whatever its scheme, opens the share
                // dialog instead of navigating; this test runs before the jiaoyou prefix check.
                if (uri != null && "showShareDialog".equalsIgnoreCase(uri.getHost())) {
                    shareWitchImage();
                } else if (url.startsWith("jiaoyou")) {
                    // Other URLs starting with jiaoyou go to the app router with this class as the
                    // source; when the host is enterHT, the bridge message is sent and the host
                    // activity closes after navigation.
                    Postcard postcard = Router.build(url);
                    postcard.setFrom(FragmentHappyEventDetail.class.getSimpleName());
                    postcard.navigate(getActivity());
                    if (uri != null && uri.getHost().equalsIgnoreCase("enterHT")) {
                        SFBridgeManager.send(1006);
                        getActivity().finish();
                    }
                } else {
                    // Every other URL loads in this same WebView; returning true keeps the system
                    // from handling it, and no cookies are rewritten for it.
                    view.loadUrl(url);
                }
                return true;
            }
        });
	}

    private void share() {
        try {

            // mPairTitle is the page title once one has been received, and otherwise the default
            // title from initailData.
            String title = String.format(getResources().getString(R.string.shar_love_stroy_title), mPairTitle);
            String content = getResources().getString(R.string.shar_love_stroy_title_content);

            if (mBitmap == null || mBitmap.isRecycled()) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huatian);
            }

			ShareContent.ShareContentBuilder shareContentBuilder = new ShareContent.ShareContentBuilder();
			shareContentBuilder.setTitle(title);
			shareContentBuilder.setContent(content);
			shareContentBuilder.setUrl(mWebUrl);
            shareContentBuilder.setBitmap(mBitmap);
            // The bitmap is saved in the temp directory under a millisecond timestamp name, so
            // each share writes a new file.
            String imagePath = Constant.tempDirPath + System.currentTimeMillis() + ".png";
			shareContentBuilder.setImageUrl(ImgUtils.saveBitmap(mBitmap, imagePath));
			ShareContent shareContent = shareContentBuilder.build();
            ShareHelper.showDefaultDialog(getActivity(), shareContent,
                    new OnXShareListenerToastAdapter() {

                        @Override
                        public void onShareSuccess(XShareType shareType) {
						// The statistics and task calls need an attached activity, so they are
						// skipped when the fragment was removed before the share succeeded.
						if(isAdded()){
                            ShareStatistic.anchorTab(getActivity(), 11);
							ProfileTaskHelper.handleShare(getActivity(), shareType);
						}
                        }

                    });
            // Dropping the reference makes the next share decode the default drawable again.
            mBitmap = null;
		} catch (Exception e) {
            // Any failure while building or showing the share is only logged.
            L.debug(this, "", e);
		}
	}

    /**
     * Makes sure mBitmap holds a usable image, decoding the default drawable when it is null or
     * recycled, and then shares; share() repeats the same check.
     */
    private void shareWitchImage() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huatian);
            share();
        } else {
            share();
        }
    }

	/**
	 * Opens the detail page without a channel, so the share action is shown.
	 */
	public static void startFragment(Activity context,String id) {
		Bundle bundle=new Bundle();
		bundle.putString(DEATIL_ID, id);
		context.startActivity(SingleFragmentHelper.createIntentByName(context, FragmentHappyEventDetail.class.getName(),
				FragmentHappyEventDetail.class.getSimpleName(), bundle, null, BaseFragmentActivity.class));
	}

	/**
	 * Passing HAPPY_EVENT_FROM_MINE as channel hides the share action on the opened page.
	 */
	public static void startFragment(Context context, String id, String channel) {
		Bundle bundle = new Bundle();
        bundle.putString(DEATIL_ID, id);
        bundle.putString(HAPPY_EVENT_SOURCE, channel);
		context.startActivity(SingleFragmentHelper.createIntentByName(context, FragmentHappyEventDetail.class.getName(),
				FragmentHappyEventDetail.class.getSimpleName(), bundle, null, BaseFragmentActivity.class));
	}

    private void synCookies(String url) {
        FragmentActivity activity = getActivity();
        // Returns early when detached, since the cookie setup needs the activity.
        if (activity == null) {
            return;
        }
        // CookieSyncManager must be created before its getInstance calls below.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are removed first, so earlier session values are not sent along with the
        // new set.
        cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
        cookieManager.setCookie(ApiUrls.BASE_URL, "protocol=" + "http");
        // If the signature cannot be computed, the error is logged and that cookie is skipped; the
        // other cookies are still set.
        try {
            cookieManager.setCookie(ApiUrls.BASE_URL, "signature=" + HTUtils.encrypt(loadUrl, Utils.getTokenSecret(getActivity())));
        } catch (Exception e) {
            L.error(e);
        }
        cookieManager.setCookie(ApiUrls.BASE_URL, "device_info=" + Env.getDeviceInfoJson(getActivity()));
        cookieManager.setCookie(ApiUrls.BASE_URL, "deviceNo=" + Env.getUuid(getActivity()));
        cookieManager.setCookie(ApiUrls.BASE_URL, "channel=" + Env.getChannel(getActivity()));
        // Unlike the others, the access token cookie is set for the domain named here, not for
        // ApiUrls.BASE_URL.
        cookieManager.setCookie(".app.example", "access_token=" + Utils.getUserId(activity));
        L.info(this, "xie cookie");
        // This second sync pushes the newly set cookies.
        CookieSyncManager.getInstance().sync();
	}

    @Override
    public void initViews(View view) {
        // Reads the root field, so root must be assigned before this runs, as onCreateViewNR does.
        mWebView = (WebView) root.findViewById(R.id.happy_event_web);
    }

	@Override
	public void onActionClick(int actionId, int position) {
		switch (actionId) {
        case ACTIONBAR_SHARE:
			// Takes the same path as the showShareDialog link in the page.
			shareWitchImage();
			break;
		default:
			break;
		}
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		buildDetailsUrl();
		loadView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		initailData();
        // Reports a visit event each time the fragment is created, including when it is recreated.
        SimpleStatics.reportUserEvent(getActivity(), "wedding", "wedding_content_visit");
	}

    @Nullable
    @Override
    public View onCreateViewNR(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_happy_event_show, null);
		initViews(root);
		initActionBar();
		return root;
	}
}
