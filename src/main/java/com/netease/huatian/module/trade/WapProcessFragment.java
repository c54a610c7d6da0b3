/*
 * Runs a web payment flow in a WebView and reports its outcome through PayNotifyManager. initViews
 * builds the start URL with makeUrl from the fragment arguments, adding the URS token, app id and
 * a signature, then loads it; shouldOverrideUrlLoading routes each navigation: the expense result
 * page completes the payment and closes the activity, non-http schemes go to UPPayAssistEx, and
 * other URLs load in place. mUrl tracks the last routed URL, which onBackPressed reads to decide
 * whether to ignore back or offer to abandon the order.
 */
package com.netease.huatian.module.trade;

import android.app.Activity;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.webview.SimpleWebChromeClient;
import com.netease.huatian.common.crypto.SimpleCrypto;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.unionpay.UPPayAssistEx;

import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class WapProcessFragment extends BaseLoaderFragment implements OnBackPressedListener
{
    private final boolean DEBUG = true;
    /**
     * Static, so it outlives the fragment; onDestroy clears it only while it still points to this
     * fragment's view.
     */
    public static WebView mWebView;
    private WebView mPageWebView;
    private String mFrom;
    private String mUrl;
    private String mType;
    /**
     * Result codes sent to PayNotifyManager with WAP_PAY_CHANNEL: success after the result page,
     * cancel when the user abandons the order.
     */
    public static final int BANK_PAY_SUCCESS = 0;
    public static final int BANK_PAY_ERROR = -1;
    public static final int BANK_PAY_CANCEL = -2;
    public static final String WAP_PAY_CHANNEL = "wap";
    private static final String ACTION = "UNIONPAYMOBILEPAY.ACTION";
    /**
     * Used as the loader id for the statistics load started from the result page.
     */
    private final int STATIC_VIP = 0;

    /**
     * 拼接参数并附加URS令牌与签名
     */
    private String makeUrl(Bundle args)
    {
        String url = "";
        StringBuffer params = new StringBuffer();
        // Without a "url" argument nothing is built and null is returned.
        if (args.containsKey("url"))
        {

            url = (BundleUtils.getStringOrDefault(args, "url", ""));
            try
            {
                // "?" is appended even with no parameters; the final substring drops the last
                // character, either the trailing "&" or that "?". For url "pay" plus orderId =
                // "12" the buffer is "pay?orderId=12&" and the result "pay?orderId=12"; with no
                // other keys it is just "pay".
                params.append(url + "?");
                Iterator<String> iterator = args.keySet().iterator();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    if ("url".equals(key)) {
                        continue;
                    }
                    String param = BundleUtils.getStringOrDefault(args, key, "");
                    // Values containing this substring, the "vipfrom" key and the "url" key are
                    // left out of the query; every other key, "vipType" included, is added with
                    // its value URL-encoded as UTF-8.
                    if (StringUtils.contains(param, "checkout.example")) {
                        continue;
                    }
                    else
                    {
                        if (Utils.isStringEqualSafe("vipfrom", key))
                            continue;
                        L.log(this, "make url " + param + "," + key);
                        params.append(key + "=" + URLEncoder.encode(param, "UTF-8") + "&");
                    }
                }
                String parameter = params.toString().substring(0, params.toString().length() - 1);
                String id = SSOUtils.getInstance().getAppId();
                String token = SSOUtils.getInstance().getToken();
                L.logWithTag("URS", String.format("id:%1$s", id));
                String psot = PrefHelper.getString2("current_account", "");

                // For accounts stored as qzone or weibo the query is returned without URS
                // credentials.
                if ("qzone".equals(psot) || "weibo".equals(psot))
                    return parameter;
                String signSource = id + token + "<SIGN_SALT>";
                String sign = null;
                // When the arguments already carry "sign", no signature is computed and only
                // ursToken and ursId are appended.
                if (args.containsKey("sign"))
                {
                }
                else
                {
                    sign = SimpleCrypto.encrypt(signSource);
                }
                // If the token or the app id is blank nothing is appended; otherwise both are
                // added, plus the sign from SimpleCrypto.encrypt over id, token and a fixed suffix
                // when one was computed.
                if (Utils.isBlank(token) || Utils.isBlank(id) )
                {
                }
                else if (TextUtils.isEmpty(sign))
                    parameter += "&ursToken=" + token + "&ursId=" + id;
                else
                    parameter += "&ursToken=" + token + "&ursId=" + id + "&sign=" + sign;
                return parameter;
            }
            catch (UnsupportedEncodingException e)
            {
                // Every Java platform supports UTF-8, so URLEncoder does not throw here in
                // practice; if it did, null would be returned.
                L.logException(e);
            }
        }
        else
        {
            return null;
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initViews(View view)
    {
        // mPageWebView keeps this fragment's own reference, so onDestroy can destroy it even after
        // the static field points elsewhere.
        mWebView = ((WebView) view.findViewById(R.id.webview));
        mPageWebView = mWebView;
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        //支持js脚本
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient()
        {
            public void onLoadResource(WebView view, String url)
            {
                L.log(this, "onLoadResource : " + url);
                super.onLoadResource(view, url);
            }

            public void onPageFinished(WebView view, String url)
            {
                L.log(this, "onPageFinished : " + url);
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap bm)
            {
                L.log(this, "onPageStarted : " + url);
                super.onPageStarted(view, url, bm);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                L.log(this, "onReceivedSslError ");
                // Any SSL certificate error cancels the load instead of continuing.
                handler.cancel();// 证书无效时终止加载
            }

            public boolean shouldOverrideUrlLoading(WebView view, String backUrl)
            {
                L.log(this, "shouldOverrideUrlLoading : " + backUrl + "," + mFrom);
                // The result page is loaded, the charge is reported, the statistics loader starts
                // when a vipfrom source was given, and backAccount runs at once: it requests the
                // user's info and, once that arrives and the activity still exists, sets
                // RESULT_OK, dispatches BANK_PAY_SUCCESS and finishes the activity.
                if (backUrl.contains("/pay/expenseResult"))
                {
                    mWebView.loadUrl(backUrl);
                    AnchorUtil.report(getActivity(), "charge", "charge");
                    if (Utils.isNotBlank(mFrom))
                    {
                        startMapLoader(STATIC_VIP, null);
                    }
                    new Object()
                    {
                        @JavascriptInterface
                        public void backAccount()
                        {
                            L.log(this, "backAccount");
                            UserInfoManager.requestUserInfo(Utils.getUserId())
                                    .subscribe(new Consumer<JSONUserPageInfo>()
                            {
                                @Override
                                public void accept(JSONUserPageInfo bean) throws Exception
                                {
                                    AnchorUtil.report(getActivity(), "charge", "charge");
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.setResult(Activity.RESULT_OK);
                                        PayNotifyManager.getInstance().dispatchResponse(BANK_PAY_SUCCESS, WAP_PAY_CHANNEL);
                                        activity.finish();
                                    }
                                }
                            });

                        }
                    }.backAccount();
                }
                else if (!Utils.isBlank(backUrl) && "about:".equals(backUrl))
                {

                    // Only the exact URL "about:" is left to the WebView by returning false; every
                    // other branch returns true and handles the URL itself.
                    return false;
                }
                else if (Uri.parse(backUrl).getScheme() != null
                        && !Uri.parse(backUrl).getScheme().toLowerCase().startsWith("http"))
                {
                    // A URL whose scheme does not start with "http" (compared in lower case) is
                    // passed to UPPayAssistEx.c with ACTION instead of being loaded; an exception
                    // there is only logged and mUrl keeps its previous value.
                    try
                    {
                        UPPayAssistEx.c(getActivity(), backUrl, ACTION);
                        L.log(this, "unionpay 111");
                        mUrl = backUrl;
                    }
                    catch (Exception e)
                    {
                        L.logError(e);
                    }

                }
                else
                {
                    // Http and https URLs load in the same WebView and become the URL
                    // onBackPressed checks.
                    mWebView.loadUrl(backUrl);
                    mUrl = backUrl;
                }

                return true;
            }

        });
        mWebView.setWebChromeClient(SimpleWebChromeClient.createClient(false));
        mWebView.setDownloadListener(new DownloadListener()
        {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // Downloads are not handled in the WebView; the URL goes to whatever activity
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        // Session cookies are dropped before the first load, so the page starts without them.
        CookieManager.getInstance().removeSessionCookie();
        Bundle args = getArguments();
        // mFrom and mType are read before the first load because the result page uses mFrom and
        // onCreateLoader passes both.
        mFrom = (BundleUtils.getStringOrDefault(args, "vipfrom", ""));
        mType = (BundleUtils.getStringOrDefault(args, "vipType", ""));
        mUrl = makeUrl(args);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed()
    {
        // On the expense result page back does nothing; on any other page a dialog offers to
        // abandon the order, and confirming dispatches BANK_PAY_CANCEL and finishes the activity.
        // True is returned in both cases.
        if (mUrl != null && mUrl.contains("/pay/expenseResult"))
        {
			/*
			 * 支付界面屏蔽 后退事件
			 */
        }
        else
        {
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setDialogTitleRes(R.string.giveup_order);
            dialog.setMessageRes(R.string.giveup_order_content);
            dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    L.log(this, "onActivityResultwap ");
                    PayNotifyManager.getInstance().dispatchResponse(BANK_PAY_CANCEL, WAP_PAY_CHANNEL);
                    getActivity().finish();
                }
            });
            // The cancel button has no listener, so the order stays open.
            dialog.setLeftButton(R.string.cancel, null);
            dialog.show();
        }
        return true;
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args)
    {
        // id and args are ignored; every load is a VipStatisticLoad for the current mFrom and
        // mType.
        return new VipMemberLoaders.VipStatisticLoad(getActivity(), mFrom, mType);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.module_trade_wap_process, container, false);
        initViews(view);
        getActionBarHelper().setLeftIconVisible(true);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.pay_order));
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mPageWebView != null)
        {
            // The static field is cleared only while it is this fragment's view, then this
            // fragment's WebView is destroyed.
            if (mWebView == mPageWebView)
            {
                mWebView = null;
            }
            mPageWebView.destroy();
            mPageWebView = null;
        }
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data)
    {
        super.onLoadFinished(loader, data);
    }
}
