/*
 * Hosts an ad page in a WebView inside a RoomActivity, with JavaScript on and an html5Util object
 * exposed to the page. loadPage records the host of the URL it loads. The WebViewClient keeps
 * links to that same host inside the view and hands every other link to an external app. The close
 * button hides rather than removes the fragment, so the WebView and its page survive and loadPage
 * can be called again. The page reloads on every resume, and the WebView is destroyed together
 * with the fragment.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.utils.Html5Util;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;

public class LiveAdWebViewFragment extends Fragment implements View.OnClickListener {

    private RoomActivity roomActivity;

    private WebView webView;

    private ImageView closeView;

    private View rootView;

    private View blankView;

    /**
     * Host of the last non-null URL passed to loadPage; while it is null, every link is opened
     * outside.
     */
    private String adHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a RoomActivity; any other activity fails this cast.
        roomActivity = (RoomActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_ad_webview_fragment, null, false);
        closeView = (ImageView) rootView.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        webView = (WebView) rootView.findViewById(R.id.webView);
        blankView = rootView.findViewById(R.id.blankView);

        WebSettings setting = webView.getSettings();
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSupportZoom(true);
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        String userAgent = KeyboardUtils.getUserAgent(roomActivity);
        setting.setUserAgentString(userAgent);
        Html5Util html5Util = new Html5Util(roomActivity);
        // Page scripts can call methods on this Html5Util instance, which is bound to
        // roomActivity, under the name html5Util.
        webView.addJavascriptInterface(html5Util, "html5Util");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Compared case-insensitively; a link with no host, or any link while adHost is
                // null, takes the external branch.
                if (host != null && host.equalsIgnoreCase(adHost)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Opens the link in whichever app handles ACTION_VIEW; if none exists, the
                        // exception is swallowed and nothing happens.
                        roomActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no application can open this link
                    }
                }
                // Returns true in both branches because the link is handled here, so the WebView
                // never loads it on its own.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        return rootView;
    }

    /**
     * Does nothing before onCreateView has created the WebView. Passing null keeps the current
     * adHost and reloads the current page.
     */
    public void loadPage(String titleUrl) {

        if (webView != null) {
            // Hide the web view briefly behind a blank view while the page switches
            blankView.setVisibility(View.VISIBLE);
            // For 800 ms the blank view covers the area and the WebView is invisible. The runnable
            // then swaps them back on the main thread, whatever the load state.
            webView.setVisibility(View.INVISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    blankView.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }, 800);

            if (titleUrl != null) {
                // The host is set before loading, so links in the new page are matched against the
                // new host.
                adHost = Uri.parse(titleUrl).getHost();
                webView.loadUrl(titleUrl);
            } else {
                webView.reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            FragmentManager manager = roomActivity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            // hide keeps the fragment and its WebView added, so later loadPage calls reuse them;
            // the slide-out animation plays as it hides.
            transaction.hide(this);
            transaction.commit();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView!=null) {
        	// Releases the WebView when the fragment is destroyed; no later loadPage can use it.
        	webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            // Each resume reloads whatever page the WebView currently holds.
            webView.reload();
        }
    }

}
