/*
 * Shows a web page from the launching intent's url and title extras in a WebView, with JavaScript,
 * DOM storage, database and geolocation enabled and an Html5Util object exposed to scripts as
 * html5Util. Link clicks are routed: tel: opens the dialer, mqqwpa: opens an external app if one
 * package is installed, links on the start url's host load in place, and others go to an external
 * viewer. A broadcast receiver passes share results to page functions with the current channel, or
 * reloads the page. Any exception during setup finishes the activity.
 */
package com.netease.vshow.android.sdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.Html5Util;
import com.netease.vshow.android.sdk.utils.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpecialActivity extends BaseFragmentActivity implements View.OnClickListener{
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * True from page start to page finish, and also after a manual refresh; while true, the
	 * refresh click starts no second reload.
	 */
	private boolean isRefreshing;
	private String url;
	private String title;
	private Button mButton;
	private Button mRefreshButton;
	private TextView mTextView;
	private Animation animation;
	private Html5Util html5Util;
	/**
	 * Set through setCurrentChannel and passed as the argument to the page's share callbacks; it
	 * stays 0 until set.
	 */
	private int channel  = 0;
	/**
	 * Registration happens last in the try block, so this flag keeps onDestroy from unregistering
	 * a receiver that setup never reached.
	 */
	private boolean receiverRegistered = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView so the title bar is never created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			url = getIntent().getStringExtra("url");
			//处理网址的链接没加http://的情况
			if(url.indexOf("http://")==-1 && url.indexOf("https://")==-1){
				url = "http://"+url;
			}
			title = getIntent().getStringExtra("title");
			setContentView(R.layout.activity_special);
			mButton = (Button)findViewById(R.id.special_back_btn);
			mRefreshButton = (Button)findViewById(R.id.special_refresh_button);
			mTextView = (TextView)findViewById(R.id.special_title_text);
			mWebView = (WebView)findViewById(R.id.special_web_view);
			mProgressBar = (ProgressBar)findViewById(R.id.special_progress_bar);
			mButton.setOnClickListener(this);	
			mTextView.setText(title);
			WebSettings settings = mWebView.getSettings();
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(true);
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true); 
			settings.setPluginState(WebSettings.PluginState.ON);

			//自定义WebView的useragenet
			settings.setUserAgentString(AppUtils.getUserAgent(SpecialActivity.this));
			animation = AnimationUtils.loadAnimation(this, R.anim.anti_rotation);
			mWebView.loadUrl(url);
			settings.setDatabaseEnabled(true);
			// Uses a private app directory as the geolocation database path.
			String dir=this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			//启用地理定位
			settings.setGeolocationEnabled(true);
			//设置定位的数据库路径
			settings.setGeolocationDatabasePath(dir);
			settings.setDomStorageEnabled(true);
			mWebView.setWebChromeClient(new WebChromeClient() {  
				@Override  
				public boolean onJsAlert(WebView view, String url,  
						String message, JsResult result) {  
					return super.onJsAlert(view, url, message, result);  
				}
				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin,
						final GeolocationPermissions.Callback callback) {
					// Asks the user once per prompt. OK grants the origin and Cancel denies it,
					// with retain false so the choice is not remembered. The dialog can't be
					// dismissed without a choice.
					new AlertDialog.Builder(SpecialActivity.this)
							.setMessage(origin + " 请求获取您的位置")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, true, false);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							})
							.setCancelable(false)
							.show();
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				}
			});


			mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Returns true in every branch, so the WebView never navigates by itself;
					// same-host links load only through the explicit view.loadUrl below.
					if(!url.startsWith("tel:")){
						if(url.startsWith("mqqwpa:")){
							if(AppUtils.isAppInstalled(SpecialActivity.this, "com.tencent.mobileqq")){
								startActivity(new Intent("android.intent.action.VIEW", Uri
										.parse(url)));
							}else{
								Toast.makeText(SpecialActivity.this, R.string.unstalled_qq, Toast.LENGTH_SHORT).show();
							}
							return true;
						}
						else if(Uri.parse(url).getHost() != null && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(SpecialActivity.this.url).getHost())){
							view.loadUrl(url);
						}else{
							try {
								// When no app can handle the link, the click is silently ignored.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (ActivityNotFoundException e) {
								// no application can open this link
							}
						}

					}else{
						Intent intent= new Intent("android.intent.action.DIAL",  Uri.parse(url)); 
						startActivity(intent);
					}
					return true;
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					mProgressBar.setVisibility(View.VISIBLE);
					// Marks loading and spins the refresh button until onPageFinished clears both.
					isRefreshing = true;
					mRefreshButton.startAnimation(animation);
					super.onPageStarted(view, url, favicon);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					mProgressBar.setVisibility(View.INVISIBLE);
					isRefreshing = false;
					mRefreshButton.clearAnimation();
					super.onPageFinished(view, url);
				}
			});
			html5Util = new Html5Util(this);
			// Page scripts can call Html5Util methods through the global name html5Util.
			mWebView.addJavascriptInterface(html5Util, "html5Util");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.netease.vshow.android.SHARE_CANCEL");
			filter.addAction("com.netease.vshow.android.SHARE_FAILURE");
			filter.addAction("com.netease.vshow.android.SHARE_SUCCEEDED");
			filter.addAction("com.netease.vshow.android.sdk.RELOAD_WEBVIEW");
			registerReceiver(broadcastReceiver, filter);
			receiverRegistered = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}  
	}
	
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.netease.vshow.android.SHARE_SUCCEEDED".equals(action)){
				// With channel 2, the page runs "javascript:onSuccess(2);"; cancel and failure
				// call onCancel and onFail the same way.
				mWebView.loadUrl("javascript:onSuccess("+channel+");");
			}else if("com.netease.vshow.android.SHARE_CANCEL".equals(action)){
				mWebView.loadUrl("javascript:onCancel("+channel+");");
			}else if("com.netease.vshow.android.SHARE_FAILURE".equals(action)){
				mWebView.loadUrl("javascript:onFail("+channel+");");
			} else if("com.netease.vshow.android.sdk.RELOAD_WEBVIEW".equals(action)){
				mWebView.reload();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.special_back_btn){
			this.finish();
		}else if(id == R.id.special_refresh_button){
			// Ignored while a load is in progress; otherwise it shows the progress bar and
			// reloads.
			if(!isRefreshing){
				mProgressBar.setVisibility(View.VISIBLE);
				isRefreshing = true;
				mWebView.reload();
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Calls the WebView's own onResume through reflection; if the method is missing or
			// fails, the error is only logged.
			Method m = mWebView.getClass().getMethod("onResume");
			m.invoke(mWebView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pauses the WebView the same way; any reflection failure is only logged.
			Method m = mWebView.getClass().getMethod("onPause");
			m.invoke(mWebView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back steps through the page history first; only with no history left does the default
		// key handling apply.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);

		}
		return returnValue;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mWebView stays null when setup threw before it was found, so destroy is skipped then.
		if(receiverRegistered){
			unregisterReceiver(broadcastReceiver);
		}
		if(mWebView!=null){
			mWebView.destroy();
		}
	}
	
	public void setCurrentChannel(int channel){
		this.channel = channel;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 100 whose extras carry success=true reloads the page; other
		// results are ignored.
		if(requestCode == 100 && data != null && data.getExtras() != null){
			Bundle bundle = data.getExtras();
			boolean success = bundle.getBoolean("success");
			if(success&&mWebView!=null){
				mWebView.reload();
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Opens VshowMainActivity if its isStarted flag is false, so leaving this page does not
		// end on an empty back stack.
		if(!VshowMainActivity.isStarted){
			this.startActivity(new Intent(this,VshowMainActivity.class));
		}
	}
	@Override
	public void onBackPressed() {
		// Back presses that onKeyDown does not consume as web history finish the activity through
		// the same path as the back button.
		finish();
	}
	
}
