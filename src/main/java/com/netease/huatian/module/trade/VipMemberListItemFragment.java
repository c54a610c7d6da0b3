/*
 * Shows one VIP detail page as web content under an action bar titled with the page's title.
 * onCreate must run first: it reads title and contentUrl from the arguments, which have to be
 * present, and builds mUrl from ApiUrls.BASE_URL. The view step then binds the WebView and the
 * loading layout and loads mUrl. The loading layout is hidden and the WebView shown once a page
 * finishes, and every resume reports a vipdetail event with the title.
 */
package com.netease.huatian.module.trade;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.utils.AnchorUtil;

public class VipMemberListItemFragment extends BaseFragment {

	@Override
	public void initViews(View view) {
		mWebView = (WebView) view.findViewById(R.id.webview);
		mLoadingLayout = view.findViewById(R.id.loading_layout);
		initWebView();

	}

	/**
	 * It stays empty until onCreate joins BASE_URL with the relative contentUrl.
	 */
	private String mUrl = "";

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load go to the network, so reopening the page shows fresh
		// content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the default keeps navigation inside this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				L.debug(this, "onLoadFinished " + url);
				// This runs for every finished page, including later navigations, and repeating
				// the swap changes nothing.
				mLoadingLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.requestFocus();
			}
		});

		mWebView.loadUrl(mUrl);
	}

	private WebView mWebView;
	private View mLoadingLayout;

	private VipMemberPaperListAdapter.VipDataBean bean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments() is dereferenced without a check, so the fragment must be created with a
		// bundle.
		bean = new VipMemberPaperListAdapter.VipDataBean();
		bean.title = bundle.getString("title");
		bean.contentUrl = bundle.getString("contentUrl");

		mUrl = ApiUrls.BASE_URL + bean.contentUrl;

	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.vipmemberlistitem, null);
		initViews(view);
		return view;
	}

    @Override
	public void onResume() {
		super.onResume();
		AnchorUtil.report(getActivity(), "vipdetail", bean.title);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActionBarHelper.setLeftIconVisible(true);
		mActionBarHelper.setRightIconVisible(false);
		mActionBarHelper.setTitleVisible(true);
		mActionBarHelper.setTitle(bean.title);
	}
}
