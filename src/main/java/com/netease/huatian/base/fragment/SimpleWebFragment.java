/*
 * Hosts a web page in a WebView and connects it to native screens and sharing. On view creation,
 * the arguments supply the URL, the title and a type. setTitleAndAccessStatus turns the type into
 * needAccessToken and detectOgTag. These decide whether the URL gets access-token and keyfrom
 * parameters, cookies and extra headers, and whether og meta values are requested from the page
 * once it finishes loading. The WebViewClient intercepts every navigation: custom-scheme links
 * open native screens or share dialogs, routable links go to UrlRouter, and plain http(s) links
 * load in place. Share results come back through onShareResult, matched by a preference tag that
 * the dialogs store.
 */
package com.netease.huatian.base.fragment;

import com.netease.huatian.common.utils.app.SystemUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.AvatarLoader;
import com.netease.huatian.charm.view.CharmDetailFragment;
import com.netease.huatian.charm.view.CharmTaskFragment;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.config.UserHelper;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.match.core.MatchManager;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.module.profile.FragmentVerifyCenter;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.sns.ShareBean;
import com.netease.huatian.module.sns.InviteUtils;
import com.netease.huatian.module.sns.dialog.ShareDialog;
import com.netease.huatian.module.sns.share.ShareAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.XImgSocialShareView;
import com.netease.huatian.module.sns.share.XSocailCopyShareView;
import com.netease.huatian.module.sns.share.sharecore.ShareChannel;
import com.netease.huatian.module.trade.ConfirmOrderFragment;
import com.netease.huatian.module.trade.GetCoinFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.trade.WapProcessFragment;
import com.netease.huatian.phone.LifecycleReporter;
import com.netease.huatian.phone.PhoneMatchingFragment;
import com.netease.huatian.phone.PhoneRecordFragment;
import com.netease.huatian.phone.bean.UnityEntrancePhoneStaticBean;
import com.netease.huatian.phone.window.PhoneWindowManager;
import com.netease.huatian.sfmsg.DelayedTaskRunner;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.sfmsg.SFBridgeManager;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.ClickTracker;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.utils.UrlRouter;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.wxapi.WXEntryActivity;
import com.netease.huatian.yxapi.YXEntryActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.webview.WebViewUploadCallback;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.common.utils.app.SystemUtils;

/**
 * Also registered as the activity's back listener and as the static title listener of
 * WapProcessFragment, so it receives back presses and page titles from the chrome client.
 */
public class SimpleWebFragment extends BaseLoaderFragment implements OnBackPressedListener, WapProcessFragment.WapTitleListener {
	
	/**
	 * Type value for a startup ad page; it gets a token only for app hosts, and its keyFrom is
	 * dropped before routing.
	 */
	public static final String START_UP_AD = "start_up_ad";

	public static final String BUNDLE_KEY_TITLE = "bundle_title";
	public static final String BUNDLE_KEY_URL = "webview_url";
	/**
	 * Argument key for a boolean: when true, leaving for an external custom-scheme link first
	 * finishes the activity with RESULT_OK.
	 */
	public static final String WILL_FINISH = "will_finish";

	/**
	 * Authority of a custom-scheme link that closes the host activity with RESULT_OK.
	 */
	public static final String FINISH_SELF = "finishSelf";

	/**
	 * Argument key for a source tag, which is appended as keyfrom and passed to UrlRouter.
	 */
	public static final String SWF_KEY_FROM = "key_from";

	public static final String YOUDAO_AD = "youdao_ad";
	
	/**
	 * Stored under the preference key share_message_tag when a share item is clicked, so
	 * onShareResult can tell that the result belongs to this page.
	 */
	public static final String SIMPLE_WEB_SHARE_TAG = "simple_web_share_tag";
	
    /**
     * Query parameter names and values read from shareEnter and showShareDialog links; type 1
     * selects the card share, which loads iconUrl, and type 2 selects the image-only share, which
     * loads imgUrl.
     */
    private final String SHARE_ACTION = "action";
    private final String SHARE_SHOW_ACTION = "show";
    public static final String SHARE_TYPE = "type";
    public static final String SHARE_CARD_STYLE = "1";
    public static final String SHARE_IMG_STYLE = "2";
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_DESCRIPTION = "desc";
    public static final String SHARE_ICON_URL = "iconUrl";
    public static final String SHARE_IMG_URL = "imgUrl";
    public static final String SHARE_REDIRECT = "redirect";
	
	/**
	 * Read in the fall-through branch of shouldOverrideUrlLoading before an external view intent
	 * is started.
	 */
	private boolean mWillFinish = false;

	/**
	 * Share button visibility is driven by showShareActionBar, from initViews and shareEnter
	 * links.
	 */
	private boolean mShowShareActionBar = false;
	
	/**
	 * Set by setTitleAndAccessStatus before the URL is rewritten; it adds the access_token
	 * parameter and the extra request headers on the first load.
	 */
	private boolean needAccessToken;

	/**
	 * Empty when the argument is absent; it is cleared for startup ads before UrlRouter sees it.
	 */
	private String keyFrom = "";

	/**
	 * Argument key whose value selects a branch in setTitleAndAccessStatus. CERTIFICATION_TYPE,
	 * BATCH_TYPE, PHONE_TYPE, CERTIFICATION_CREDIT and CERTIFICATION_AUTH share one string value,
	 * so any of them matches the BATCH_TYPE branch.
	 */
	public final static String BUNDLE_TYPE = "bundle_type";
	public final static String EXCHANGE_TYPE = "exchange_type";
	public final static String CERTIFICATION_TYPE = "batch_type";
	public final static String BATCH_TYPE = "batch_type";
	public final static String PHONE_TYPE = "batch_type";
	public final static String CLOUD_MUSIC_TYPE = "cloud_music_type";
	public final static String CERTIFICATION_CREDIT = "batch_type";
	public final static String CERTIFICATION_AUTH = "batch_type";
	
	public static final String NEED_WEB_TITLE_TYPE = "need_web_title_type";
	
	public final static String BUNDLE_VERIFY_TYPE = "verifyType";
	/**
	 * Copy of the BUNDLE_TYPE argument, compared in setTitleAndAccessStatus, onPageFinished and
	 * the routing code.
	 */
	private String type;

	private WebView mWebView;
	/**
	 * Starting URL after query parameters are appended; onPageFinished compares against it to act
	 * only on the first page.
	 */
	private String mUrl;
	String mTitle;

	//s for share
	String mShareUrl;
	String mShareImage;
	String mShareDescription;
	/**
	 * Title used by the share paths; when empty it falls back to the WebView's current page title.
	 */
	public String mShareTitle;
	
	/**
	 * Action ids handled in onActionClick; share triggers og extraction and a delayed share, and
	 * refresh reloads currentOverRideUrl.
	 */
	public static final int ACTIONBAR_SHARE = 1;
	public static final int ACTIONBAR_REFRESH = 2;
	public static final int TEST_ACTIONBAR_SHARE = 3;
	/**
	 * Both dialogs are rebuilt on each share, so their item click listeners always dismiss the
	 * instance that is shown.
	 */
	private CustomDialog mShareDialog;
	private CustomDialog mImgShareDialog;

	/**
	 * Created lazily and shared by doShare and shareOnlyForImage; it is dismissed in every image
	 * loader callback except onLoadingStarted.
	 */
	private CustomProgressDialog mProgressDialog;

	/**
	 * 该值标识是否需要去抓取og标签中的信息。
	 */
	private boolean detectOgTag = true;
	/**
	 * Passed to the chrome client for page file uploads; onActivityResult forwards picker results
	 * to it.
	 */
	private WebViewUploadCallback webViewUploadCallback;

	/**
	 * Each name serves both as the callback method called on window.droid and as the suffix of the
	 * og: property looked up.
	 */
	private static final String OG_TAG_TITLE = "title";
	private static final String OG_TAG_DESCRIPTION = "description";
	private static final String OG_TAG_IMAGE = "image";
	private static final String OG_TAG_SHARE_URL = "url";
	/**
	 * Last http(s) URL loaded through shouldOverrideUrlLoading; the refresh action reloads it.
	 */
	private String currentOverRideUrl;

	private boolean mActionUpdated = false;
	/**
	 * %1$s is used twice. The script scans all meta tags for property og:<tag>, takes the content
	 * of the first match or an empty string, and passes it to window.droid.<tag>, the interface
	 * registered in initViews.
	 */
	private static final String JAVASCRIPT_GET_OG_VALUE ="javascript:window.droid.%1$s((function(property){var metaList=document.getElementsByTagName('meta'),content='';for(var i=0;i<metaList.length;i++){if(metaList[i].getAttribute('property')==property){content=metaList[i].getAttribute('content');break}}return content})('og:%1$s'))";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keyboard is hidden on creation, and the upload callback is bound to this fragment before
		// the chrome client is built in initViews.
		super.onCreate(savedInstanceState);
		hideKeyBoard();
		webViewUploadCallback = new WebViewUploadCallback(this);
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing arguments become empty strings or false, so mUrl is never null in the code
		// below.
		Bundle data = getArguments();
		mTitle = BundleUtils.getStringOrDefault(data, BUNDLE_KEY_TITLE, "");
		keyFrom = BundleUtils.getStringOrDefault(data, SWF_KEY_FROM, "");
		mUrl = BundleUtils.getStringOrDefault(data, BUNDLE_KEY_URL, "");
		type = BundleUtils.getStringOrDefault(data, BUNDLE_TYPE, "");
		mWillFinish = BundleUtils.getBooleanOrDefault(data, WILL_FINISH, false);
		// Must run before the URL is rewritten, because it sets needAccessToken, and for startup
		// ads it checks the host of the original mUrl.
		setTitleAndAccessStatus();

		if(needAccessToken){
			if(mUrl.contains("?")) mUrl = mUrl + "&access_token=" + Utils.getUserId(getActivity());
			else mUrl = mUrl + "?access_token=" +Utils.getUserId(getActivity());
			if (!TextUtils.isEmpty(keyFrom)) {
				mUrl += "&keyfrom=" + keyFrom;
			}
		} else if (!TextUtils.isEmpty(keyFrom) && mUrl.contains("love.example")) {
			if (mUrl.contains("?")) {
				mUrl += "&keyfrom=" + keyFrom;
			} else {
				mUrl += "?keyfrom=" + keyFrom;
			}
		}
		View parent = inflater.inflate(
				R.layout.module_trade_wap_process,container, false);

		((BaseFragmentActivity)getActivity()).setOnBackPressedListener(this);
		// Home and title are shown, the menu is off, and initViews then adds the share button and
		// starts loading.
		getActionBarHelper().setHomeEnabled(true);
		getActionBarHelper().setTitleEnabled(true);
		getActionBarHelper().setMenuEnabled(false);
		initViews(parent);
		return parent;
	}

	/**
	 * Runs on the main thread for message 1009. It reacts only when the stored tag is this page's
	 * tag or the invite tag. The tag is cleared first, so a later result without a new click is
	 * ignored.
	 */
	@SFIntegerMessage(messageId = 1009, thread = ThreadId.MainThread)
	public void onShareResult(ShareChannel channel, int errorCode) {
		String shareMessageTag = PrefHelper.getString2("share_message_tag", "");
		if (SIMPLE_WEB_SHARE_TAG.equals(shareMessageTag)
				|| "invite_share_message_tag".equals(shareMessageTag)) {
			PrefHelper.putString3("share_message_tag", "");
			// For this page's tag, results on this one channel are dropped after the tag is
			// cleared, with no toast.
			if (SIMPLE_WEB_SHARE_TAG.equals(shareMessageTag) && channel == ShareChannel.SINA) {
				return;
			}
			// An error code of -2 means cancelled and -1 means failed; any other code counts as
			// success, which for the invite tag triggers an invite status check instead of a
			// toast.
			if (errorCode == -2) {
				ToastUtils.show(getActivity(), R.string.toast_share_cancel);
			} else if (errorCode == -1) {
				ToastUtils.show(getActivity(), R.string.toast_share_fail);
			} else {
				if ("invite_share_message_tag".equals(shareMessageTag)) {
					InviteUtils.checkShareStatus(getActivity());
				} else {
					ToastUtils.show(getActivity(), R.string.share_succees);
				}
			}
		}
	}

	@Override
	public void onBackClick() {
		// The page handles the back press first (history or the special song URL); only when it
		// does not does the fragment finish.
		if(!onBackPressed()) doFinish();
	}

	/**
	 * Maps the type to needAccessToken and detectOgTag. Token-using types skip og extraction, and
	 * onPageFinished then shows the keyboard unless the type is the batch value.
	 */
	private void setTitleAndAccessStatus(){
		if(EXCHANGE_TYPE.equals(type)){
			needAccessToken = true;
			detectOgTag = false;
		}else if(BATCH_TYPE.equals(type)){
			needAccessToken = true;
			detectOgTag = false;
		} else if (CERTIFICATION_TYPE.equals(type) || BATCH_TYPE.equals(type) || PHONE_TYPE.equals(type) || CERTIFICATION_CREDIT.equals(type)) {
			needAccessToken = true;
			detectOgTag = false;
		} else if (CLOUD_MUSIC_TYPE.equals(type)) {//云音乐
			needAccessToken = false;
			detectOgTag = true;
		} else if (START_UP_AD.equals(type)) {
			// A startup ad gets a token only when its host equals the host of BASE_URL or
			// WAP_BASE_URL.
			needAccessToken = isHuatianHost(mUrl);
			detectOgTag = true;
		} else {
			// Default branch: the title falls back to the app name, and a token is needed when the
			// URL starts with either base URL.
			if(TextUtils.isEmpty(mTitle)) {
				mTitle = getString(R.string.app_name);
			}
			if (!TextUtils.isEmpty(mUrl)
					&& (mUrl.startsWith(ApiUrls.BASE_URL) || mUrl
					.startsWith(ApiUrls.WAP_BASE_URL))) {
				needAccessToken = true;
			} else {
				needAccessToken = false;
			}
			detectOgTag = true;
		}
		// Static registration, so updateTitle on the most recently set listener receives page
		// titles.
		WapProcessFragment.setWapTitleListener(this);

	}

	@Override
	public void onActionClick(int actionId, int position) {
		// The four scripts ask the page for its og values. The share then proceeds only if
		// mShareUrl, mShareImage and mShareDescription are already non-null when this check runs,
		// and doShare is posted 300 ms later.
		if(actionId == ACTIONBAR_SHARE) {
			mWebView.loadUrl(getJavascriptByTag(OG_TAG_TITLE));
			mWebView.loadUrl(getJavascriptByTag(OG_TAG_DESCRIPTION));
			mWebView.loadUrl(getJavascriptByTag(OG_TAG_IMAGE));
			mWebView.loadUrl(getJavascriptByTag(OG_TAG_SHARE_URL));

			L.debug(TAG, "lin image2:"+mShareImage);
			if(mShareUrl!=null && mShareImage!=null && mShareDescription!=null){
				mWebView.postDelayed(new Runnable() {
					@Override
					public void run() {
						doShare(mShareImage);
					}
				}, 300);
			}
		}

		if(actionId == ACTIONBAR_REFRESH) {
			// Reloads the last intercepted http(s) URL, not mUrl.
			mWebView.loadUrl(currentOverRideUrl);
		}
	}

	/**
	 * Image-only share: an empty URL does nothing, and no network shows a tip. Otherwise the image
	 * is loaded over http and the share dialog opens only when a bitmap arrives; the progress
	 * dialog is dismissed on every outcome.
	 */
	private void shareOnlyForImage(String imgUrl){
		if(!TextUtils.isEmpty(imgUrl)){
			if(!NetworkUtils.isNetworkAvailable(getActivity())){
				ToastUtils.showTip(getActivity(), R.string.net_err);
				return;
			}
			if(mProgressDialog == null)
				mProgressDialog = new CustomProgressDialog(getActivity());

			mProgressDialog.show();
			ImageLoader.getInstance().loadImage(Utils.httpsToHttp(imgUrl),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							dismissProgressDialog();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if(loadedImage != null)
								shareImageHelper(loadedImage);
							dismissProgressDialog();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							dismissProgressDialog();
						}
					});
		}
	}

	private void dismissProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	//shareImageOnly
	private void shareImageHelper(Bitmap bitmap){
		// Stops when the fragment is detached or the activity is finishing, since a dialog needs a
		// live activity.
		if(getActivity() == null || (getActivity() != null && getActivity().isFinishing())) {
			return;
		}
		if (TextUtils.isEmpty(mShareTitle) && mWebView != null) {
			mShareTitle = mWebView.getTitle();
		}

		mImgShareDialog = null;
		if (mImgShareDialog == null) {

			// The bitmap is also saved as a PNG under the temp directory, named by the current
			// time in milliseconds, and that path goes into the share content.
			ShareContent content = new ShareContent.Builder()
					.setTitle(mShareTitle).setDescription(mShareDescription)
					.setUrl(mShareUrl).setBitmap(bitmap)
					.setImagePath(ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png"))
					.build();

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.img_share_view, null);
			XImgSocialShareView gridView = (XImgSocialShareView)view.findViewById(R.id.img_share_sv);
			gridView.setShareContent(content);
			gridView.setShareAdapter(new ShareAdapter());

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Storing the tag is what lets onShareResult recognise the result of the
					// chosen channel.
					mImgShareDialog.dismiss();
					PrefHelper.putString3("share_message_tag", SIMPLE_WEB_SHARE_TAG);
				}
			});
			mImgShareDialog = new CustomDialog(getActivity());
			mImgShareDialog.setBodyView(view);
			mImgShareDialog.setCancelable(true);
			mImgShareDialog.setCanceledOnTouchOutside(true);
			mImgShareDialog.setDialogTitle(R.string.share_to);
		}
		mImgShareDialog.show();
	}

	/**
	 * 分享
	 */
	private void doShare(final String shareImg) {
		if(mProgressDialog == null)
			mProgressDialog = new CustomProgressDialog(getActivity());

		mProgressDialog.show();

		int[] wh = ImgUtils.getTargetResolution(getActivity()); //获取屏幕高宽
		AvatarLoader avatarLoader = new AvatarLoader(getActivity(), wh[0], wh[1]);
		avatarLoader.loadImage(Utils.httpsToHttp(shareImg), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				dismissProgressDialog();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(mUrl != null) {

					if(TextUtils.isEmpty(mShareTitle) && mWebView != null)
						mShareTitle = mWebView.getTitle();

					// Only the paths are compared, so the host and query of mUrl do not affect
					// which dialog is chosen.
					Uri url = Uri.parse(mUrl);
					Uri topicShare = Uri.parse(ApiUrls.TOPIC_SHARE_URL);
					if(topicShare.getPath().equals(url.getPath())) {
						shareWithCopy(loadedImage);
						dismissProgressDialog();
						return;
					}

				}
				shareCommon(loadedImage);
				dismissProgressDialog();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Runs only when mUrl's host equals the BASE_URL host. Session cookies are removed and synced
	 * first, then protocol, signature, device info, device number, channel and access_token
	 * cookies are set for BASE_URL and synced again so the WebView sends them.
	 */
	private void synCookies(String url) {
		FragmentActivity fragment = getActivity();
		if(fragment != null) {
			// The sync manager instance is created before getInstance is called on it below.
			CookieSyncManager.createInstance(fragment);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();//移除
			CookieSyncManager.getInstance().sync();
			cookieManager.setCookie(ApiUrls.BASE_URL, "protocol=http");
			String paramsString;
			try {
				// The signature is derived from mUrl with the token secret; if that throws, the
				// error is logged and the signature cookie is left out while the others are still
				// set.
				paramsString = HTUtils.encrypt(mUrl, Utils.getTokenSecret(getActivity()));
				cookieManager.setCookie(ApiUrls.BASE_URL, "signature=" + paramsString);
			} catch (Exception e) {
				L.error(e);
			}
			String deviceinfo = SystemUtils.getEncryptedDeviceInfo(getActivity());
			cookieManager.setCookie(ApiUrls.BASE_URL, "device_info=" + deviceinfo);
			cookieManager.setCookie(ApiUrls.BASE_URL, "deviceNo=" + SystemUtils.getDeviceId(getActivity()));
			cookieManager.setCookie(ApiUrls.BASE_URL, "channel=" + Env.getChannel(getActivity()));
			cookieManager.setCookie(ApiUrls.BASE_URL, "access_token=" + Utils.getUserId(fragment));
			L.debug(this, "lin cookie synced");
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Share dialog with a copy entry. It needs a title, description and URL checked before the
	 * title fallback, so an empty mShareTitle shows the incomplete tip even when the page has a
	 * title.
	 */
	private void shareWithCopy(Bitmap bitmap) {
		if(!isShareContentOk()) {
			ToastUtils.showTip(getActivity(), R.string.share_content_uncomplete);
			return;
		}

		if(getActivity() == null || (getActivity() != null && getActivity().isFinishing()))
			return;

		if (TextUtils.isEmpty(mShareTitle) && mWebView != null) {
			mShareTitle = mWebView.getTitle();
		}

		mShareDialog = null;
		if (mShareDialog == null) {

			ShareContent content = new ShareContent.Builder()
					.setTitle(mShareTitle).setDescription(mShareDescription).setBitmap(bitmap)
					.setUrl(mShareUrl)
					.setImagePath(ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png"))
					.build();

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_view, null);
			XSocailCopyShareView gridView = (XSocailCopyShareView)view.findViewById(R.id.social_copy_sv);
			gridView.setShareContent(content);
			gridView.setCopyContent(content.copyContent);
			gridView.setShareAdapter(new ShareAdapter());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// itemclick ordr must be coherent with ShareAdapter
					if(position == 7) {
						// The copy hint is tied to index 7 of the adapter's item order.
						ToastUtils.showTip(getActivity(), getString(R.string.copy_to_board_tips));
					}
					mShareDialog.dismiss();
					PrefHelper.putString3("share_message_tag", SIMPLE_WEB_SHARE_TAG);
				}
			});
			mShareDialog = new CustomDialog(getActivity());
			mShareDialog.setBodyView(view);
			mShareDialog.setCancelable(true);
			mShareDialog.setCanceledOnTouchOutside(true);
			mShareDialog.setDialogTitle(R.string.share_to);
		}
		mShareDialog.show();
	}

	/**
	 * True only when the title, description and share URL are all non-empty.
	 */
	private boolean isShareContentOk() {
		return (!TextUtils.isEmpty(mShareTitle))
				&& (!TextUtils.isEmpty(mShareDescription))
				&& (!TextUtils.isEmpty(mShareUrl));
	}

	/**
	 * 分享
	 */
	private void shareCommon(Bitmap bitmap) {
		// Unlike shareWithCopy, the title fallback runs before the completeness check, so a page
		// title can satisfy it.
		if(getActivity() == null || (getActivity() != null && getActivity().isFinishing()))
			return;

		try {

			if (TextUtils.isEmpty(mShareTitle) && mWebView != null) {
				mShareTitle = mWebView.getTitle();
			}
			// A null or recycled bitmap is replaced by the bundled app drawable, so the share
			// always has an image.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.huatian);
			}
			if(!isShareContentOk()) {
				ToastUtils.showTip(getActivity(), R.string.share_content_uncomplete);
				return;
			}

			ShareBean share = new ShareBean();
			share.title = mShareTitle;
			share.comment = mShareDescription;
			// The Java literal gives two backslash characters before the description.
			share.longcomment = "\\\\"+mShareDescription;
			share.shortcomment = mShareDescription;
			share.url = mShareUrl;
			share.bitmap = bitmap;
			share.imagePath = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
			share.shareType = 10;
			// This fragment is set as the share listener on both entry activities before the
			// dialog opens.
			YXEntryActivity.setShareListener(this);
			WXEntryActivity.setShareListener(this);
			new ShareDialog(this, share).create().show();
		} catch (Exception e) {
			L.error(TAG, "", e);
		}
	}

	@Override
	public void initViews(View view) {
		// The share button is added visible and hidden only when keyFrom is profileDetail;
		// shareEnter links can toggle it later.
		getActionBarHelper().addActionButton(ACTIONBAR_SHARE, getString(R.string.share),
				R.drawable.actionbar_share);
		if ("profileDetail".equals(keyFrom)) {
			showShareActionBar(false);
		}
		mWebView = (WebView)view.findViewById(R.id.webview);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		final WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be enabled for the og script URLs and the droid interface to work.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUserAgentString(HttpUtils.getUserAgent(view.getContext()));
		webSettings.setDomStorageEnabled(true);
		mWebView.clearFocus();
		// The object registered as droid receives the values sent by the og extraction script.
		mWebView.addJavascriptInterface(new JInterface(this),
				"droid");
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false for an empty URL lets the WebView handle it; every other path
				// below returns true, so the WebView never navigates by itself.
				if (TextUtils.isEmpty(url)) {
					return false;
				}
				L.debug(TAG, "shouldOverrideUrlLoading : " + url);
				Uri uri = Uri.parse(url);
				if (jump2NeteaseMusic(view, url)) {
					return true;
				}

				// Custom-scheme links are matched first by host, then by exact URL or prefix, in
				// this order.
				if ("jiaoyou".equals(uri.getScheme())) {
					if ("lovestory".equals(uri.getHost())){
						// If no intent is built for lovestory, the chain falls through to the
						// finishSelf check at the end.
						Intent intent = UrlRouter.buildIntent(view.getContext(), url, false, keyFrom, null);
						if (intent != null) {
							startActivity(intent);
							return true;
						}
					} else if ("jiaoyou://customerServiceChat".equals(url)){
						Bundle bundle = new Bundle();
						bundle.putString("friend_id", UserHelper.getCustomerServiceId());
						bundle.putString("friend_name",
								getActivity().getString(R.string.default_friends_name));
						// Starts a chat with the customer service id and message source 5.
						bundle.putInt("message_from", 5);

						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
								MessageFragment.class.getName(),"MessageFragment", bundle, null, MessageActivity.class);
						startActivity(intent);
						return true;
					} else if ("jiaoyou://invite/enterprise".equals(url)) {
						return true;
					} else if (url.startsWith("jiaoyou://pay/order/confirm")) {
						jump2Pay(url);
						return true;
					} else if (url.startsWith("jiaoyou://voicechat/entrance")) {
						if (getActivity() == null) {
							return true;
						}
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("tab_launch", 1);
						getActivity().startActivity(intent);
						// The message is posted with a 1000 ms delay instead of being sent at
						// once, so it goes out after MainActivity has been started on tab 1;
						// voicechat and phone entrances send 0, and encounter sends 1.
						DelayedTaskRunner.postDelayed(new Runnable() {
							@Override
							public void run() {
								SFBridgeManager.send(Integer.valueOf(1037), Integer.valueOf(0));
							}
						},1000);
						return true;
					} else if (url.startsWith("jiaoyou://phone/entrance")) {
						if (getActivity() == null) {
							return true;
						}
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("tab_launch", 1);
						getActivity().startActivity(intent);
						DelayedTaskRunner.postDelayed(new Runnable() {
							@Override
							public void run() {
								SFBridgeManager.send(Integer.valueOf(1037), Integer.valueOf(0));
							}
						},1000);
						return true;
					} else if (url.startsWith("jiaoyou://encounter")) {
						if (getActivity() == null) {
							return true;
						}
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("tab_launch", 1);
						getActivity().startActivity(intent);
						DelayedTaskRunner.postDelayed(new Runnable() {
							@Override
							public void run() {
								SFBridgeManager.send(Integer.valueOf(1037), Integer.valueOf(1));
							}
						},1000);
						return true;
					} else if (url.startsWith("jiaoyou://voicechat/match")) {
						if (getActivity() == null) {
							return true;
						}
						// Before matching starts, the phone window is closed and the match state
						// is reset; the entry is then reported with from set to link.
						PhoneWindowManager.getInstance().close((Context) getActivity());
						MatchManager.getInstance().reset();
						PhoneMatchingFragment.startActivity(getActivity(), "channel_web");
						L.info(TAG, "enter_matching_wei_lian");
						UnityEntrancePhoneStaticBean entranceMatchBean = new UnityEntrancePhoneStaticBean();
						entranceMatchBean.from = "link";
						LifecycleReporter.report("enter_match", entranceMatchBean);

						return true;
					} else if (url.startsWith("jiaoyou://glamour/entrance")) {
						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), CharmDetailFragment.class.getName(),"CharmDetailFragment",
						null, null, BaseFragmentActivity.class);
						// User id, avatar and sex are added only when user page info is loaded;
						// otherwise the charm screen opens without them.
						if (UserInfoManager.getManager().getUserPageInfo() != null) {
							JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
							intent.putExtra("userid_key", pageInfo.userId);
							intent.putExtra("charm_avatar", pageInfo.avatar);
							intent.putExtra("charm_sex", pageInfo.sex);
						}
						getActivity().startActivity(intent);
						return true;
					} else if (url.startsWith("jiaoyou://charm/upgrade")) {
						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), CharmTaskFragment.class.getName(),"CharmTaskFragment",
						null, null, BaseFragmentActivity.class);
						getActivity().startActivity(intent);
						return true;
					} else if (url.startsWith("jiaoyou://verify/center")) {
						//跳转到认证中心页
						if (UserInfoManager.getManager().getUserPageInfo() != null) {
							JSONUserPageInfo info = UserInfoManager.getManager().getUserPageInfo();
							Bundle bundle = new Bundle();
							bundle.putSerializable("user_page_info_key", info);
							Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), FragmentVerifyCenter.class.getName(),"FragmentVerifyCenter",
									bundle, null, BaseFragmentActivity.class);
							startActivity(intent);
						}
						return true;
					} else if (url.startsWith("jiaoyou://pay/huawei")) {
						// The last order type, default 3, chooses between the VIP product screen
						// (3) and the coin screen with buy_service false (any other value).
						int orderType = PrefHelper.getInt2("pref_key_last_oderer_type", 3);
						if(orderType == 3) {
							Bundle bundle = new Bundle();
							Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), VipMemberProductFragment.class.getName(),
									"VipMemberProductFragment",
								bundle, null, BaseFragmentActivity.class);
							getActivity().startActivity(intent);
						} else {
							Bundle bundle = new Bundle();
							bundle.putBoolean("buy_service", false);
							Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), GetCoinFragment.class.getName(),"GetCoinFragment",
						       bundle, null, BaseFragmentActivity.class);
							getActivity().startActivity(intent);
						}
						return true;
					} else if (url.startsWith("jiaoyou://voicechat/record")) {
						if (getActivity() == null) {
							return true;
						}
						Bundle phoneRecordBundle = new Bundle();
						// The anonymous flag is read from a preference keyed per session token and
						// defaults to true.
						phoneRecordBundle.putBoolean("anonymous", PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(getActivity()), true));
						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PhoneRecordFragment.class.getName(),
								"PhoneRecordFragment", phoneRecordBundle, null, BaseFragmentActivity.class);
						getActivity().startActivity(intent);
						return true;
					} else if(url.startsWith("jiaoyou://trend/add")) {
						PublishContentFragment.toPublishFragment(SimpleWebFragment.this);
						return true;
					} else if(url.startsWith("jiaoyou://square/tab")) {
						if (getActivity() == null) {
							return true;
						}
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("tab_launch", 2);
						getActivity().startActivity(intent);
						return true;
					} else if(url.startsWith("jiaoyou://messages/tab")) {
						if (getActivity() == null) {
							return true;
						}
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("tab_launch", 3);
						getActivity().startActivity(intent);
						return true;
					} else if(url.startsWith("jiaoyou://webview")) {//包装webview协议
						if (getActivity() == null) {
							return true;
						}
						Bundle webViewBundle = new Bundle();
						// Everything after path= becomes the URL of a new SimpleWebFragment
						// screen.
						webViewBundle.putString(BUNDLE_KEY_URL, url.substring(url.indexOf("path=") + "path=".length()));

						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), SimpleWebFragment.class.getName(),"SimpleWebFragment",
								webViewBundle, null, BaseFragmentActivity.class);
						getActivity().startActivity(intent);
						return true;
					} else if("shareEnter".equals(uri.getHost())) {
						String action = uri.getQueryParameter(SHARE_ACTION);
						// The share button is shown only when action is show; any other or missing
						// action hides it.
						if(SHARE_SHOW_ACTION.equals(action)) {
							showShareActionBar(true);
						} else {
							showShareActionBar(false);
						}
						return true;
					} else if("showShareDialog".equals(uri.getHost())){
						String type = uri.getQueryParameter(SHARE_TYPE);
						String iconUrl = uri.getQueryParameter(SHARE_ICON_URL);
						mShareTitle = uri.getQueryParameter(SHARE_TITLE);
						mShareDescription = uri.getQueryParameter(SHARE_DESCRIPTION);
						// The redirect is kept undecoded so its own percent-escaped query
						// survives, whereas title and description are decoded.
						mShareUrl = getQueryParameterWithoutDecode(uri, SHARE_REDIRECT);
						String imgUrl = uri.getQueryParameter(SHARE_IMG_URL);
						// An unknown type sets the share fields but opens nothing.
						if(SHARE_CARD_STYLE.equals(type)){
							doShare(iconUrl);
						} else if(SHARE_IMG_STYLE.equals(type)){
							shareOnlyForImage(imgUrl);
						}

						return true;
					} else if ("jiaoyou://inviteNewFriend".equals(url)) {
						if (isAdded()) {
							InviteUtils.shareInvite(getActivity());
						}
						return true;
					}if (FINISH_SELF.equals(uri.getAuthority())) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						if (mWillFinish) {
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(url));
						if (AppUtil.canHandleIntent(getActivity(), intent)) {
							startActivity(intent);
						}
					}
					return true;
				}

				// Startup ad pages route without a source tag.
				if (START_UP_AD.equals(type)) {
					keyFrom = "";
				}
				Intent intent = UrlRouter.buildIntent(view.getContext(), url, false, keyFrom, null);
				// Routable links open natively unless the URL is NO_ROUTE_URL. Remaining http(s)
				// links load in this WebView and are remembered for refresh; other schemes are
				// silently consumed.
				if (intent != null && !TextUtils.equals(url, ApiUrls.NO_ROUTE_URL)) {
					startActivity(intent);
				} else if (identifyScheme(uri.getScheme())) {//常规的http, https请求
					currentOverRideUrl = url;
					mWebView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every SSL certificate error cancels the load.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				L.debug("test", "onPageFinished : " + url);
				showLoading(false);
				super.onPageFinished(view, url);
				// og extraction or the keyboard happens only when the finished URL equals the
				// rewritten mUrl, not on later pages.
				if (TextUtils.equals(url, mUrl)) {
					if (detectOgTag) {
						mWebView.loadUrl(getJavascriptByTag(OG_TAG_TITLE));
						mWebView.loadUrl(getJavascriptByTag(OG_TAG_DESCRIPTION));
						mWebView.loadUrl(getJavascriptByTag(OG_TAG_IMAGE));
						mWebView.loadUrl(getJavascriptByTag(OG_TAG_SHARE_URL));
					} else if (!BATCH_TYPE.equals(type)) {
						showKeyBoard();
					}
				}
				if (!TextUtils.isEmpty(url)){
					Uri tmpUri = Uri.parse(url);
					// On a page whose path ends in lovepsychtest, message 1055 is sent with true
					// and a click is tracked, unless the tip preference is already set.
					if (tmpUri.getPath().endsWith("lovepsychtest")){
						if (!PrefHelper.getBoolean2("pref_key_show_seal_test_tips", false)){
							SFBridgeManager.send(Integer.valueOf(1055), Boolean.valueOf(true));
							ClickTracker.track("Psychological_test_frombanner");
						}
					}
				}
				// The WebView is made visible on each finished page.
				mWebView.setVisibility(View.VISIBLE);
			}

		});
		mWebView.setWebChromeClient(WapProcessFragment.buildWebChromeClient(true, webViewUploadCallback));
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				L.debug(this, "lin down");
				Uri uri = Uri.parse(url);
				// Downloads are handed to whatever app handles a view intent for the URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});

		// Offline, only a toast is shown and nothing loads, so the loading indicator never
		// appears.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.show(getActivity(), R.string.net_err);
		} else {
			if(!TextUtils.isEmpty(mUrl)) {
				Uri uri = Uri.parse(mUrl);
				Uri huatianUri = Uri.parse(ApiUrls.BASE_URL);
				if (uri.getHost() != null && uri.getHost().equals(huatianUri.getHost())) {
					synCookies(mUrl);
				}
			}

			// Token pages get the same values as the cookies (protocol, signature, device info,
			// device number, channel) as extra request headers on this first load only; later
			// in-page loads go without them.
			if(needAccessToken){
				HashMap<String, String> map =new HashMap<String, String>();
				map.put("protocol", "http");
				try {
					String paramsString;
					paramsString = HTUtils.encrypt(mUrl, Utils.getTokenSecret(getActivity()));
					map.put("signature", paramsString);

				} catch (Exception e) {
					L.error(e);
				}
				String deviceinfo = SystemUtils.getEncryptedDeviceInfo(getActivity());
				map.put("device_info", deviceinfo);
				map.put("deviceNo", SystemUtils.getDeviceId(getActivity()));
				map.put("channel", Env.getChannel(getActivity()));
				mWebView.loadUrl(mUrl, map);
			}else{
				mWebView.loadUrl(mUrl);
			}
			// The loading indicator stays until onPageFinished hides it.
			showLoading(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (webViewUploadCallback != null) {
			webViewUploadCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles two kinds of links outside the WebView: a fixed download URL opens with a view
	 * intent, and a song scheme link opens only if a given package is installed, otherwise a toast
	 * is shown. Returns true when it handled the URL, so routing stops there.
	 */
	private boolean jump2NeteaseMusic(WebView view, String url) {
		boolean refreshResult = true;
		if (url.contains("http://music.163.com/api/android/download")) {// 下载网易云音乐
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} else if(url.contains("orpheus://song")) {//启动网易云音乐
			if (AppUtil.isPackageInstalled(view.getContext(),
					"com.netease.cloudmusic")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				startActivity(intent);
			} else {
				ToastUtils.show(getActivity(), "您好,您还没有安装网易云音乐");
			}
		} else {
			refreshResult = false;
		}
		return refreshResult;
	}
	/**
	 * Builds a confirm-order screen from query parameters. Pay type 1 sends productId and price.
	 * Other types send dealId, type, price, balance and debt: rmb=30 and totalBalance=120 give
	 * balance 12.0(120…) and debt 18.0, while totalBalance=500 gives 50.0 and a debt clamped to
	 * 0.0.
	 */
	private void jump2Pay(String url){
		if(!TextUtils.isEmpty(url) && getActivity() != null){
			Uri uri = Uri.parse(url);
			String dealId = uri.getQueryParameter("dealId");
			String productName = uri.getQueryParameter("productName");
			int rmb = parseParameter(uri.getQueryParameter("rmb"),0);
			int payType = parseParameter(uri.getQueryParameter("payType"),3);
			String type = uri.getQueryParameter("type");
			Bundle bundle = new Bundle();
			bundle.putString("productName", productName);
			bundle.putInt("order_type", payType);
			bundle.putString("vipfrom", "webview");
			switch(payType){
				case 1:
					bundle.putString("productId",dealId);
					bundle.putString("price",String.valueOf(rmb));
					break;
				default:
					bundle.putString("dealId",dealId);
					bundle.putString("type",type);
					bundle.putString("productPrice", ""+rmb);
					int balance = parseParameter(uri.getQueryParameter("totalBalance"),0);
					double rmbBalance = balance / 10.0;

					bundle.putString("balance", String.valueOf(rmbBalance) + "("+ balance + "个" + getActivity().getString(R.string.icon) + ")");
					float debt = (float) (rmb - rmbBalance);
					bundle.putString("debt", String.valueOf(debt > 0 ? debt : 0.0F));
					break;
			}
			Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), ConfirmOrderFragment.class.getName(), "ConfirmOrderFragment",
					bundle, null, BaseFragmentActivity.class);
			getActivity().startActivity(intent);
		}
	}
	/**
	 * Null or empty returns the default, "30" returns 30, and non-numeric text throws
	 * NumberFormatException.
	 */
	private int parseParameter(String param, int defValue){
		return TextUtils.isEmpty(param) ? defValue: Integer.valueOf(param);
	}

	/**
	 * Case-sensitive: only exactly http or https count, and a null scheme is false.
	 */
	private boolean identifyScheme(String scheme) {
		if (scheme == null ||
				(!"http".equals(scheme) && !"https".equals(scheme))) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Empty URLs and URLs without a host give false; otherwise the host must equal the BASE_URL or
	 * WAP_BASE_URL host.
	 */
	private boolean isHuatianHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals(Uri.parse(ApiUrls.BASE_URL).getHost())
				|| host.equals(Uri.parse(ApiUrls.WAP_BASE_URL).getHost()));
	}

	/**
	 * For example, title produces a script that reads og:title and calls window.droid.title with
	 * it.
	 */
	private String getJavascriptByTag(String tag) {
		return String.format(JAVASCRIPT_GET_OG_VALUE, tag);
	}


	@Override
	public boolean onBackPressed() {
		boolean handleResult = true;
		if (mUrl.contains("http://music.163.com/#/song?id=")) {
			doFinish();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			handleResult = false;
		}
		return handleResult;
	}

	/**
	 * The keyboard is hidden first, and the activity finishes 200 ms later if the fragment is
	 * still attached.
	 */
	private void doFinish() {
		hideKeyBoard();
		mWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		}, 200);
	}
	private void showShareActionBar(boolean show){
		getActionBarHelper().setActionButtonVisible(ACTIONBAR_SHARE,show);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the superclass teardown; it must not be used once this
		// runs.
		mWebView.destroy();
	}

	@Override
	public void updateTitle(String pageTitle) {
		// Called by WapProcessFragment's title listener to show the page title in the action bar.
		getActionBarHelper().setTitle(pageTitle);
	}


	/**
	 * 获取Uri里面key对应的value，但是不进行URL解码
	 * @param uri
	 * @param key
	 * @return
	 */
	public String getQueryParameterWithoutDecode(Uri uri, String key) {
		// Mirrors the platform's query lookup but returns the raw encoded value. Opaque URIs and a
		// null key throw, and a URI without a query returns null.
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		}

		if (key == null) {
			throw new NullPointerException("key");
		}

		String query = uri.getEncodedQuery();
		if (query == null) {
			return null;
		}

		String encodedKey = Uri.encode(key, null);

		int length = query.length();
		int start = 0;
		// Walks the query pair by pair. For a=1&redirect=x%26y&b with key redirect, the first pair
		// fails the length check; the next starts at 4, its = is at 12 and 12-4 equals the key
		// length 8, so substring 13..18 returns x%26y.
		do {
			int nextAmpersand = query.indexOf('&', start);
			int end = nextAmpersand != -1 ? nextAmpersand : length;

			int separator = query.indexOf('=', start);
			// An = beyond the current pair or missing means the pair has no value, so a key
			// matched there returns an empty string.
			if (separator > end || separator == -1) {
				separator = end;
			}

			if (separator - start == encodedKey.length()
					&& query.regionMatches(start, encodedKey, 0, encodedKey.length())) {
				if (separator == end) {
					return "";
				} else {
					String encodedValue = query.substring(separator+1, end);
					return encodedValue;
				}
			}

			if (nextAmpersand != -1) {
				start = nextAmpersand + 1;
			} else {
				break;
			}
		} while (true);
		// No pair matched the key.
		return null;
	}
}
