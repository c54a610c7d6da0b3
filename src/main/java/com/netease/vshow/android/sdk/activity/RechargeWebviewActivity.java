/*
 * Hosts a payment page in a WebView loaded from the "url" intent extra. Links using the "uppay:"
 * scheme are handed to the system as view intents, http and https links load inside the WebView,
 * and any other scheme is consumed without loading. Downloads are also handed to an external app.
 * The page reports the outcome by calling rechargeResult through the "rechargeUtil" JavaScript
 * bridge, which sets RESULT_OK on "1" and closes the screen. The back key steps through the
 * WebView history before closing.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.DefaultWebChromeClient;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.LoginWebViewClient;

/**
 * 充值webview界面
 */
public class RechargeWebviewActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private Button mButtonBack;
	private TextView mTextTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_web);
		try {
			// Any exception during setup, for example a missing view, is printed and leaves the
			// screen partly initialised.
			initWebView(getIntent().getStringExtra("url"));
			mTextTitle = (TextView) findViewById(R.id.login_title);
			mTextTitle.setText(R.string.recharge_bocoin_recharge);
			mButtonBack = (Button) findViewById(R.id.mine_bt_back);
			mButtonBack.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * 初始化webView
	 *
	 */
	private void initWebView(String url) {

		webView = (WebView) findViewById(R.id.register);
		// A WebView holds a single WebViewClient, so the anonymous client set below replaces this
		// LoginWebViewClient.
		webView.setWebViewClient(new LoginWebViewClient());
		webView.setWebChromeClient(new DefaultWebChromeClient());
		// Exposes this activity to page scripts as "rechargeUtil"; on newer platform versions only
		// methods annotated with @JavascriptInterface, here rechargeResult, can be called.
		webView.addJavascriptInterface(this, "rechargeUtil");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.debug("jdoe", "shouldOverrideUrlLoading: " + url);
				// Returning true tells the WebView the URL was handled here, so "uppay:" links and
				// unknown schemes never load in the page. Returning false for http and https lets
				// the WebView load them itself.
				if (url != null && url.startsWith("uppay:")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				return true;
			}
		});
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				LogUtils.debug("jdoe", "onDownloadStart");

				// A download URL that no app can open throws, and the exception is silently
				// ignored.
				try {
					Uri uri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

	}
	
	@JavascriptInterface
	public void rechargeResult(String result) {
		// "1" sets RESULT_OK before closing, "0" shows a failure toast, and any other value just
		// closes the screen without a result.
		if (!"1".equals(result)) {
			if ("0".equals(result)) {
				Toast.makeText(this, getResources().getString(R.string.recharge_toast_recharge_fail),
						Toast.LENGTH_LONG).show();
			}
		} else {
			LogUtils.debug("jdoe", "rechargeResult: 充值成功回调");
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.mine_bt_back) { // 返回
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	      // While the WebView has history, back goes to the previous page and the key is consumed.
	      // With no history, back closes the screen. Other keys get the default handling.
	      if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {   
	    	  webView.goBack();
	        return true;   
	     }else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
	    	 return false;
	     }
	     return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 1001 is passed on as RESULT_OK and closes this
		// screen; every other result is ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1001:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
			break;
		}
	}

}
