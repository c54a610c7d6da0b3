/*
 * Connects web pages to native sharing. A page either passes its share fields as query parameters
 * on an intercepted URI or, when the URI is null, exposes them as og: meta tags that injected
 * scripts hand to window.droid. The gathered fields live in one ShareData that getShareView also
 * wraps. Sharing then loads an image asynchronously behind a progress dialog, saves it as a temp
 * PNG and passes it to ShareHelper as a single-channel share, a chooser dialog or a copy dialog.
 * After onDestroy clears the context, loadImageAndShare returns without doing anything.
 */
package com.netease.huatian.base.fragment.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.huatian.R;
import com.netease.huatian.base.webview.JInterface;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.sns.InviteUtils;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.ShareChannel;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.web.IWebService;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.Objects;

public class ShareHandler implements IWebService.IWebShare {

	private Context context;

	private WebView webView;

	/**
	 * Created once and reused across calls. The query path overwrites title, description, url and
	 * needNoticeJs on every call, possibly with null, while image and shareChannel keep earlier
	 * values.
	 */
	private JInterface.ShareData shareData;

	private CustomProgressDialog progressDialog;

	public ShareHandler(Context accessory) {
		this.context = accessory;
		shareData = new JInterface.ShareData();
	}

	@Override
	public void init(Context context) {
		InviteUtils.shareInvite(context);
	}

	@Override
	public void attachWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		// Each script looks up the meta tag whose property is og:<name> and passes its content, or
		// an empty string, to window.droid.<name>.
		webView.loadUrl(buildMetaScript("title"));
		webView.loadUrl(buildMetaScript("description"));
		webView.loadUrl(buildMetaScript("image"));
		webView.loadUrl(buildMetaScript("url"));
		webView.loadUrl(buildMetaScript("shareChannel"));
		webView.loadUrl(buildMetaScript("needNoticeJs"));
	}

	@Override
	public boolean shouldOverrideUrl(final WebView webView, Uri uri) {
		// Kept so shareListener can later call the page's shareSuccess().
		this.webView = webView;
		if (uri == null) {
			// With no URI, the share fields come from the page's meta tags.
			shareAfterDelay(webView);
		} else {
			String type = uri.getQueryParameter("type");
			String iconUrl = uri.getQueryParameter("iconUrl");
			String imgUrl = uri.getQueryParameter("imgUrl");
			shareData.title = uri.getQueryParameter("title");
			shareData.description = uri.getQueryParameter("desc");
			// Read with getQueryValue rather than getQueryParameter so the value stays
			// percent-encoded and a redirect URL's own query is not decoded.
			shareData.url = getQueryValue(uri, "redirect");

			String strNeedNoticeJs = getQueryValue(uri, "needNoticeJs");
			// A missing or empty value gives false, and parseBoolean is true only for "true" in
			// any case.
			shareData.needNoticeJs = TextUtils.isEmpty(strNeedNoticeJs) ?
					false : Boolean.parseBoolean(strNeedNoticeJs);

			String shareChannel = uri.getQueryParameter("shareChannel");
			String shareScene = uri.getQueryParameter("shareScene");
			// Type "1" shares a link card built around the icon, and "2" shares the image itself.
			// Any other type shares nothing, but the invite event is still reported.
			if ("1".equals(type)) {
				loadImageAndShare(webView, iconUrl,
						ShareChannel.parseShareType(shareChannel));
			} else if ("2".equals(type)) {
				shareFromUrl(webView, imgUrl, ShareChannel.parseShareType(shareChannel));
			}
			reportInvite(webView, shareScene);
		}
		// Always true, so the intercepted URI is never loaded by the WebView.
		return true;
	}

	@Override
	public Object getShareView() {
		// A new JInterface is built on each call, but every one wraps this same shareData, so
		// values set through it reach the share paths.
		return new JInterface(shareData);
	}

	@Override
	public void share(Activity activity, Uri uri) {
		if (uri == null) {
			return ;
		}
		final String title = uri.getQueryParameter("title");
		final String subTitle = uri.getQueryParameter("subTitle");
		String strDelay = uri.getQueryParameter("delay");
		// The wait is 500 ms plus the optional delay, so delay=1000 waits 1500 ms. A non-numeric
		// value throws NumberFormatException.
		long delay = 500;
		if (!TextUtils.isEmpty(strDelay)) {
			delay += Long.valueOf(strDelay);
		}
		// The no-argument Handler binds to the calling thread's looper, so this must run on a
		// looper thread.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DialogUtil.showGetAwardDialog(title, subTitle);
			}
		}, delay);
	}

	@Override
	public void onDestroy() {
		dismissProgress();
		// Callbacks still pending after this see a null context.
		context = null;
		progressDialog = null;
	}

	@Override
	public void showToast(String msg) {
		CustomToast.showShortText(msg);
	}


	private void reportInvite(WebView webView, String shareScene) {
		if (!TextUtils.isEmpty(shareScene) && "inviteFriends".equals(shareScene)) {
			SimpleStatics.reportUserEvent(webView.getContext(), "invite", "share_invite");
		}
	}

	private void dismissProgress() {
		// Dismissal is skipped once the activity is finishing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * For example, "url" becomes javascript:window.droid.url(...('og:url')), with %1$s filled
	 * twice from the same argument.
	 */
	private String buildMetaScript(String property) {
		return String.format("javascript:"
				+ "window.droid.%1$s((function(property){"
				+ "var metaList=document.getElementsByTagName('meta'),content='';"
				+ "for(var i=0;i<metaList.length;i++){if(metaList[i].getAttribute('property')==property)"
				+ "{content=metaList[i].getAttribute('content');break}}"
				+ "return content})('og:%1$s'))", property);
	}

	private void loadImageAndShare(final WebView webView, String imageUrl,
			@Nullable final XShareType channel) {
		if (context == null)
			return ;
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context);
		}
		progressDialog.show();
		Builder builder = ImageLoaderApi.Default.fromContext(context);
		builder.setUrl(imageUrl);
		builder.loadAsync(new ImageLoaderApi.DefaultOnLoadCallback() {
					@Override
					public void onLoadSuccess(String url, Bitmap bitmap) {
						// The image may arrive after the activity began finishing, in which case
						// nothing is shared.
						if (context instanceof Activity
								&& ((Activity) context).isFinishing()) {
							return;
						}
						if (webView != null) {
							// An empty title falls back to the page title, and a blank description
							// falls back to that title.
							if (TextUtils.isEmpty(shareData.title)) {
								shareData.title = webView.getTitle();
							}

							if (StringUtils.isBlank(shareData.description)) {
								shareData.description = shareData.title;
							}

							// Only the path is compared with IMAGE_SHARE_PAGE_URL, so host and
							// query are ignored. A match opens the image-only copy dialog instead
							// of a channel share.
							Uri uri = Uri.parse(webView.getUrl());
							if (TextUtils.equals(Uri.parse(ApiUrls.IMAGE_SHARE_PAGE_URL)
									.getPath(), uri.getPath())) {
								shareImageOnly(bitmap);
								dismissProgress();
								return;
							}
						}
						// This is also reached when webView is null.
						shareWithChannel(bitmap, channel);
						dismissProgress();
					}
				});
	}

	private void shareFromUrl(final WebView webView, String imageUrl,
			@Nullable final XShareType channel) {
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			CustomToast.showToastImmediately(context, R.string.net_err);
			return;
		}
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context);
		}
		progressDialog.show();
		Builder builder = ImageLoaderApi.Default.fromContext(context);
		builder.setUrl(imageUrl);
		builder.loadAsync(new ImageLoaderApi.DefaultOnLoadCallback() {
			@Override
			public void onLoadStart(String url) {
				// The progress dialog closes as soon as loading starts, not when the image
				// arrives.
				dismissProgress();
			}

			@Override
			public void onLoadSuccess(String url, Bitmap bitmap) {
				// A null bitmap shares nothing and only closes the progress dialog.
				if (bitmap != null) {
					if (context instanceof Activity
							&& ((Activity) context).isFinishing()) {
						return;
					}
					if (TextUtils.isEmpty(shareData.title) && webView != null) {
						shareData.title = webView.getTitle();
					}
					shareBitmapDirect(bitmap, channel);
				}
				dismissProgress();
			}
		});
	}

	private void shareImageOnly(Bitmap bitmap) {
		// Without the fields that hasTitleAndUrl checks, only a toast is shown.
		if (!shareData.hasTitleAndUrl()) {
			CustomToast.showToastImmediately(context,
					R.string.share_content_uncomplete);
			return;
		}
		// The file name is the current time in milliseconds plus .png under tempDirPath, and the
		// saved path becomes the share's image URL.
		String path = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
		ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
		builder.setTitle(shareData.title);
		builder.setContent(shareData.description);
		builder.setBitmap(bitmap);
		builder.setUrl(shareData.url);
		builder.setImageUrl(path);
		ShareContent shareContent = builder.build();
		ShareHelper.showCopyDialog(context, shareContent, shareListener);
	}

	private void shareAfterDelay(final WebView webView) {
		attachWebView(webView);
		// The 300 ms wait gives the meta scripts queued by attachWebView time to fill shareData
		// before it is checked.
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (shareData.hasUrlAndImage()) {
					loadImageAndShare(webView, shareData.image,
							ShareChannel.parseShareType(shareData.shareChannel));
				}
			}
		}, 300);
	}

	private void shareWithChannel(Bitmap bitmap,
			@Nullable XShareType channel) {
		if (!shareData.hasTitleAndUrl()) {
			CustomToast.showToastImmediately(context,
					R.string.share_content_uncomplete);
			return;
		}
		try {
			// A null or recycled bitmap is replaced with the app's bundled drawable so a share can
			// still go out.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.huatian);
			}
			String path = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
			ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
			builder.setTitle(shareData.title);
			builder.setContent(shareData.description);
			builder.setUrl(shareData.url);
			builder.setBitmap(bitmap);
			builder.setImageUrl(path);
			ShareContent shareContent = builder.build();
			// A null channel opens the default dialog, a multi-channel type opens a dialog limited
			// to it, and a single channel shares directly.
			if (channel != null) {
				if (channel.isMultiChannel()) {
					ShareHelper.showShareDialog(context, shareContent,
							shareListener, channel);
				} else {
					ShareHelper.shareItem(context, channel, shareContent,
							shareListener);
				}
			} else {
				ShareHelper.showDefaultDialog(context, shareContent,
						shareListener);
			}
		} catch (Exception e) {
			// Failures while decoding, saving or sharing are only logged.
			L.debug("simple_web_share_tag", "", e);
		}
	}

	/**
	 * Every share path uses this listener. COPY only shows the clipboard tip, while other channels
	 * toast, report the share task and, if asked, notify the page.
	 */
	private OnXShareListener shareListener = new OnXShareListenerToastAdapter() {
		@Override
		public void onShareSuccess(XShareType type) {
			if(type == XShareType.COPY){
				if (context != null) {
					CustomToast.showTextImmediately(context, context.getString(R.string.copy_to_board_tips));
				}
			}else{
				if (context != null) {
					CustomToast.showThrottledShortToast(context, R.string.share_succees);
					reportShareTask(context, type);
					// webView is set only by shouldOverrideUrl, so shares started through the
					// meta-tag path without it never notify the page.
					if(shareData.needNoticeJs && null != webView) {
						webView.loadUrl("javascript:shareSuccess()");
					}
				}
			}
		};
	};

	private void reportShareTask(Context context, XShareType type){
		// Only an Activity context that is not finishing reports the share.
		if(context instanceof Activity){
			if(((Activity) context).isFinishing()){
				return;
			}
			ShareStatistic.anchorTab(context, 10);
			ProfileTaskHelper.executeShareTask((Activity)context, type, false);
		}
	}

	/**
	 * Works like Uri.getQueryParameter but returns the still-encoded value. A key present without
	 * '=' gives "", a missing key or query gives null, and an opaque URI throws.
	 */
	private String getQueryValue(Uri uri, String key) {
		if (uri.isOpaque())
			throw new UnsupportedOperationException(
					"This isn't a hierarchical URI.");

		Objects.requireNonNull(key, "key");
		String query = uri.getEncodedQuery();
		if (query == null)
			return null;
		String encodedKey;
		// The key is encoded so it can be compared directly against the encoded query text.
		encodedKey = Uri.encode(key,null);

		int length = query.length();
		int start = 0;
		while (true) {
			// Find end of the current parameter
			int nextAmpersand = query.indexOf('&', start);
			int end = nextAmpersand != -1 ? nextAmpersand : length;

			int separator = query.indexOf('=', start);
			// An '=' past the next '&' belongs to a later parameter, so this parameter is treated
			// as having no value.
			if (separator > end || separator == -1)
				separator = end;

			// For "x=1&redirect=a" and key redirect, the first pass has start 0 and separator 1
			// and does not match. The second has start 4, end 14 and separator 12, a length of 8
			// that matches, and returns substring(13, 14) = "a".
			if (separator - start == encodedKey.length() &&
					query.regionMatches(start, encodedKey, 0, encodedKey.length())) {
				if (separator == end)
					return "";
				else
					return query.substring(separator + 1, end);
			}

			if (nextAmpersand == -1)
				return null;

			// Move start past the ampersand to the next parameter
			start = nextAmpersand + 1;
		}
	}

	/**
	 * Unlike shareWithChannel, this has no title/url check, no fallback bitmap and no exception
	 * catch, and it uses the image dialogs.
	 */
	private void shareBitmapDirect(Bitmap bitmap,
			@Nullable XShareType channel) {
		String path = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath + System.currentTimeMillis() + ".png");
		ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
		builder.setTitle(shareData.title);
		builder.setContent(shareData.description);
		builder.setUrl(shareData.url);
		builder.setBitmap(bitmap);
		builder.setImageUrl(path);
		ShareContent shareContent = builder.build();
		if (channel != null) {
			if (channel.isMultiChannel()) {
				ShareHelper.showImgShareDialog(context, shareContent,
						shareListener, channel);
			} else {
				ShareHelper.shareImgItem(context, channel,
						shareContent, shareListener);
			}
		} else {
			ShareHelper.showImgDialog(context, shareContent,
					shareListener);
		}
	}

}
