/*
 * Gives page JavaScript a way to fill in the share title, description, link and image on a
 * SimpleWebFragment. Each call only stores its string in a field of the fragment, and a later call
 * replaces an earlier value.
 */
package com.netease.huatian.base.fragment;

import android.webkit.JavascriptInterface;

import com.netease.huatian.common.log.L;

public class JInterface {
	private final String TAG = getClass().getSimpleName();
	private SimpleWebFragment mFragment;

	public JInterface(SimpleWebFragment fragment) {
		mFragment = fragment;
	}

	/**
	 * JavascriptInterface methods run on the WebView's bridge thread, not the UI thread. Calls are
	 * ignored when no fragment was given.
	 */
	@JavascriptInterface
	public void image(String src) {
		L.debug(TAG, "image:" + src);
		if (mFragment != null) {
			mFragment.mShareImage = src;
		}
	}

	@JavascriptInterface
	public void description(String description) {
		L.debug(TAG, "description:" + description);
		if (mFragment != null) {
			mFragment.mShareDescription = description;
		}
	}

	@JavascriptInterface
	public void url(String url) {
		L.debug(TAG, "url:" + url);
		if (mFragment != null) {
			mFragment.mShareUrl = url;
		}
	}

	@JavascriptInterface
	public void title(String title) {
		L.debug(TAG, "title:" + title);
		if (mFragment != null) {
			mFragment.mShareTitle = title;
		}
	}
}
