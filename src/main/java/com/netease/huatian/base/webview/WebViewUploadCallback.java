package com.netease.huatian.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Carries a web page's file chooser from SimpleWebChromeClient to the picker and back. Request 256
 * answers the single-file callback, 257 the multi-file one; each callback gets one answer, null
 * when the pick was cancelled.
 */
public class WebViewUploadCallback {
    public static final int REQUEST_SINGLE_FILE = 256;
    public static final int REQUEST_MULTI_FILE = 257;

    public ValueCallback<Uri> singleFileCallback;
    public ValueCallback<Uri[]> multiFileCallback;

    private Fragment fragment;

    public WebViewUploadCallback() {
    }

    public WebViewUploadCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Starts the picker from the fragment given at construction; a subclass may start it
     * elsewhere.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SINGLE_FILE) {
            if (singleFileCallback != null) {
                Uri uri = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                singleFileCallback.onReceiveValue(uri);
                singleFileCallback = null;
            }
        } else if (requestCode == REQUEST_MULTI_FILE) {
            if (multiFileCallback != null) {
                multiFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                multiFileCallback = null;
            }
        }
    }
}
