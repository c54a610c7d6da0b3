/*
 * Declares the web component's service contract: createShare builds an IWebShare for a Fragment,
 * IWebCallback and IWebShare define page and share hooks, and WebData bundles page parameters.
 * Default.getService returns the Router-registered implementation, or a fresh no-op service when
 * none is registered.
 */
package com.netease.huatian.service.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.netease.componentlib.router.Router;

public interface IWebService {

    class Default{

        @NonNull
        private static IWebService createEmptyService() {
            // The fallback's createShare returns null, so callers must null-check the share
            // object; a new fallback instance is created on each lookup miss.
            return new IWebService(){

                @Override
                public IWebShare createShare(Fragment fragment) {
                    return null;
                }
            };
        }

        public static IWebService getService(){
            IWebService service = Router.getService(IWebService.class);
            return service == null ? createEmptyService() : service;
        }
    }

    interface IWebCallback {

        void onPageFinished(WebView view, String url);

        boolean onJsPrompt(String view, String message);

        String filterUrl(String url);
    }


    interface IWebShare {

        boolean shouldOverrideUrl(WebView view,Uri url);

        void attachWebView(WebView webView);

        void init(Context context);

        Object getShareView();

        void share(Activity fragment, Uri path);

        void onDestroy();

        void showToast(String text);
    }

    IWebShare createShare(Fragment fragment);





    class WebData {
        public boolean willFinish;
        public String title,url,type,keyFrom;
        public Bundle extras;
    }
}
