/*
 * Hosts a WebView login page and completes the login through callbacks that the page's script
 * makes on this activity, which it reaches under the name LoginUtil. initWebView builds the page
 * URL from the configured login page plus the id and key from AppInitHelper. The page reports back
 * through loginResult, which carries the user id and token directly, or through loginResultUrs,
 * whose token loginWithUrsToken exchanges with the server for a user id and token. On success both
 * paths clear the session, fill LoginInfo and route by the saved page name to LiveActivity or
 * VshowMainActivity. On failure they open LoginActivity.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.session.SessionManager;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.AppInitHelper;
import com.netease.vshow.android.sdk.utils.CryptoUtils;
import com.netease.vshow.android.sdk.utils.LoginHelper;
import com.netease.vshow.android.sdk.utils.LoginWebViewClient;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.PreferenceManager;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 通过微博第三方登录验证
 */
public class WeiboLoginActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private TextView mTextTitle;
	private Button mButtonBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android only accepts window features before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initWebView();
		mTextTitle = (TextView) findViewById(R.id.login_title);
		mTextTitle.setText(R.string.login);
		mButtonBack = (Button) findViewById(R.id.mine_bt_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboLoginActivity.this.finish();
			} 
		});
	}
	
	private void initWebView() {
		webView = (WebView)findViewById(R.id.register);
		webView.setWebViewClient(new LoginWebViewClient());
		// Registers this activity under the name LoginUtil, so page script can call the
		// @JavascriptInterface methods loginResult and loginResultUrs.
		webView.addJavascriptInterface(this, "LoginUtil");
		// The id and key are appended with '&', so AppConfig.loginPageUrl is expected to already
		// contain a query string.
		String newUrl = AppConfig.loginPageUrl + "&id=" + AppInitHelper.getId() + "&key=" + AppInitHelper.getKey();//第三方登陆添加分配的id,key值
		LogUtils.log("dev_user", "WeiboLoginActivity newUrl: " + newUrl);
		webView.loadUrl(newUrl);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	 
	/**
	 * Called from page script. Only the status "1" counts as success; any other value, including
	 * null, takes the failure branch, because the test is "1".equals(status).
	 */
	@JavascriptInterface
	public void loginResult(String status, String uid, String token) {
		LogUtils.log("login", "loginResult status=" + status);
		LogUtils.log("login", "loginResult userId=" + uid);
		if ("1".equals(status)) {
			SessionManager.clearSession();
			Toast.makeText(WeiboLoginActivity.this, getResources().getString(R.string.login_succeeded), Toast.LENGTH_LONG).show();
			// The session is cleared first. LoginInfo then receives the user id, the token, the
			// third-party flag "1" and a newly generated token.
			LoginInfo.setUserId(uid);
			LoginInfo.setToken(token);
			LoginInfo.setThirdlogin("1");
			LoginInfo.setNewToken(CryptoUtils.generateNewToken());
			// The saved page name picks the target. "liveactivity" reopens LiveActivity with
			// success=true, clears the jump target and finishes this activity. Any other name
			// opens the main screen and leaves this activity on the stack.
			if(PreferenceManager.getInstance(WeiboLoginActivity.this).getPageName().equals("liveactivity")){
				Intent i = new Intent(WeiboLoginActivity.this, LiveActivity.class);
				i.putExtra("success", true);
				startActivity(i);
				PreferenceManager.getInstance(WeiboLoginActivity.this).setLoginJumpActivity("");
				finish();
			}else{
				startActivity(new Intent(WeiboLoginActivity.this, VshowMainActivity.class));
			}
		} else {
			Toast.makeText(WeiboLoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
			startActivity(new Intent(WeiboLoginActivity.this, LoginActivity.class));
		}
	}
	
	/**
	 * Uses the same status rule as loginResult. The uid and token arguments are not stored,
	 * though; on success the user id and token come from the server exchange in loginWithUrsToken.
	 */
	@JavascriptInterface
	public void loginResultUrs(String status, String uid, String token, String urs_token) {
		LogUtils.log("login", "loginResultUrs status=" + status);
		LogUtils.log("login", "loginResultUrs userId=" + uid);
		if ("1".equals(status)) {
			loginWithUrsToken(urs_token);
		} else {
			Toast.makeText(WeiboLoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
			startActivity(new Intent(WeiboLoginActivity.this, LoginActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Stores the token in LoginInfo, then posts it to AppConfig.tokenLoginUrl with platform "2",
	 * type "token" and the app id. The status, token and userId fields of the JSON reply decide
	 * the outcome.
	 */
	protected void loginWithUrsToken(String urstoken) {
		LogUtils.log("dev_user", "getToken2");
		LoginInfo.setUrsToken(urstoken);
		RequestParams params = new RequestParams();
		params.put("token", urstoken);
		params.put("platform", "2");
		params.put("type", "token");
		params.put("id", AppInitHelper.getId());
		HttpClient.post(AppConfig.tokenLoginUrl, params, new JsonResponseHandler() {
			@Override
			public void onSuccess(String rawJsonData, int statusCode, Header[] headers, JSONObject response) {
				try {
					if ("1".equals(response.getString("status"))) {
						String token = response.getString("token");
						String userId = response.getString("userId");
						SessionManager.clearSession();
						Toast.makeText(WeiboLoginActivity.this, getResources().getString(R.string.login_succeeded), Toast.LENGTH_LONG).show();
						LoginInfo.setUserId(userId);
						LoginInfo.setToken(token);
						LoginInfo.setThirdlogin("1");
						LoginInfo.setNewToken(CryptoUtils.generateNewToken());
						// Unlike loginResult, this path also calls LoginHelper.onLoginSuccess
						// before navigating.
						LoginHelper.onLoginSuccess(WeiboLoginActivity.this);
						if(PreferenceManager.getInstance(WeiboLoginActivity.this).getPageName().equals("liveactivity")){
							Intent i = new Intent(WeiboLoginActivity.this, LiveActivity.class);
							i.putExtra("success", true);
							startActivity(i);
							PreferenceManager.getInstance(WeiboLoginActivity.this).setLoginJumpActivity("");
							finish();
						}else{
							startActivity(new Intent(WeiboLoginActivity.this, VshowMainActivity.class));
						}
					} else {
						Toast.makeText(WeiboLoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
						startActivity(new Intent(WeiboLoginActivity.this, LoginActivity.class));
					}
				} catch (Exception e) {
					LogUtils.log("dev_user", "getToken2 onSuccess error: " + e);
					Toast.makeText(WeiboLoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
					startActivity(new Intent(WeiboLoginActivity.this, LoginActivity.class));
				}
			}
			// A transport or HTTP failure is only logged. No toast is shown and no navigation
			// happens, so the user stays on the login page.
			@Override
			public void onFailure(String rawJsonData, int statusCode, Header[] headers,	Throwable throwable, String responseString) {
				LogUtils.log("dev_user", "onFailure: " + rawJsonData);
			}
		});
	}
}
