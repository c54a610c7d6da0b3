package com.netease.huatian.module.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web sign-ins SnsAuthActivity can host. Type 1 (the default) is Sina Weibo's OAuth2 page.
 */
public class SnsProviders {

    public static final int TYPE_SINA_WEIBO = 1;

    public interface SnsProvider {
        /**
         * The page the WebView opens first.
         */
        String getLoginUrl();

        /**
         * Watches the pages for the end of the sign-in.
         */
        WebViewClient getWebViewClient();
    }

    public static SnsProvider create(Activity activity, int type) {
        // Sina Weibo is the only provider signed in through a web page.
        return new SinaWeiboProvider(activity);
    }

    /**
     * Implicit-grant OAuth2: the page redirects to REDIRECT_URL with access_token, expires_in and
     * uid, which go back to the caller as result extras of the same names.
     */
    private static class SinaWeiboProvider implements SnsProvider {
        private static final String AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";
        private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
        private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

        private final Activity activity;

        SinaWeiboProvider(Activity activity) {
            this.activity = activity;
        }

        @Override
        public String getLoginUrl() {
            return Uri.parse(AUTHORIZE_URL).buildUpon()
                    .appendQueryParameter("client_id", APP_KEY)
                    .appendQueryParameter("redirect_uri", REDIRECT_URL)
                    .appendQueryParameter("response_type", "token")
                    .appendQueryParameter("display", "mobile")
                    .build().toString();
        }

        @Override
        public WebViewClient getWebViewClient() {
            return new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleRedirect(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (!handleRedirect(view, url)) {
                        super.onPageStarted(view, url, favicon);
                    }
                }
            };
        }

        /**
         * Ends the sign-in when url is the redirect; false for any other page.
         */
        private boolean handleRedirect(WebView view, String url) {
            if (url == null || !url.startsWith(REDIRECT_URL)) {
                return false;
            }
            view.stopLoading();
            Uri uri = Uri.parse(url);
            // The token comes in the fragment; errors come in the query.
            Uri params = TextUtils.isEmpty(uri.getFragment()) ? uri
                    : Uri.parse(REDIRECT_URL + "?" + uri.getFragment());
            String token = params.getQueryParameter("access_token");
            if (TextUtils.isEmpty(token)) {
                activity.setResult(Activity.RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra("access_token", token);
                data.putExtra("expires_in", params.getQueryParameter("expires_in"));
                data.putExtra("uid", params.getQueryParameter("uid"));
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
            return true;
        }
    }
}
