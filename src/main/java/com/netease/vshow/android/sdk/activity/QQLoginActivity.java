/*
 * Runs a login flow inside a WebView and turns its outcome into a stored session plus a screen
 * change. The page loaded in initWebView calls back through the LoginUtil bridge, either with a
 * finished result (loginResult) or with a token to exchange (loginResultUrs, then
 * loginWithUrsToken posting to tokenLoginUrl). Both paths write the identity into LoginInfo's
 * static setters after clearing the old session, then go to LiveActivity or VshowMainActivity
 * based on the stored page name, or back to LoginActivity on failure.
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
import com.netease.vshow.android.sdk.session.SessionManager;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.AppInitHelper;
import com.netease.vshow.android.sdk.utils.CryptoUtils;
import com.netease.vshow.android.sdk.utils.DefaultWebChromeClient;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.LoginHelper;
import com.netease.vshow.android.sdk.utils.LoginWebViewClient;
import com.netease.vshow.android.sdk.utils.PreferenceManager;

import org.apache.http.Header;
import org.json.JSONObject;

public class QQLoginActivity extends BaseActivity implements View.OnClickListener{
    private WebView webView;
    private TextView mTextTitle;
    private Button mButtonBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initWebView();
        mTextTitle = (TextView)findViewById(R.id.login_title);
        mTextTitle.setText(R.string.login);
        mButtonBack = (Button)findViewById(R.id.mine_bt_back);
        // The back button gets its own listener, so the activity's onClick is never reached from
        // it.
        mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        finish();				
			}
		});
    }
    private void initWebView() {
        webView = (WebView) findViewById(R.id.register);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new DefaultWebChromeClient());
        // Exposes this activity to page scripts as the object LoginUtil, and only the methods
        // marked @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(this, "LoginUtil");
        // String.valueOf turns a null loginUrl into the text "null" rather than throwing.
        StringBuilder urlBuilder = new StringBuilder(String.valueOf(AppConfig.loginUrl));
        // The appended parameters start with "&", so loginUrl must already carry a query string;
        // for example "...?a=b" becomes "...?a=b&id=<id>&key=<key>".
        urlBuilder.append("&id=").append(AppInitHelper.getId()).append("&key=").append(AppInitHelper.getKey());
        webView.loadUrl(urlBuilder.toString());
        webView.getSettings().setJavaScriptEnabled(true);          //支持js
    }
    
    @JavascriptInterface
    public void loginResult(String status, String userId, String token) {
    	LogUtils.log("login", "status=" + status);
    	LogUtils.log("login", "userId=" + userId);
    	LogUtils.log("login", "token=<hidden>");
    	// Only the exact string "1" counts as success; null, "0" or any other value takes the
    	// failure branch.
    	if ("1".equals(status)) {
			// The old session is cleared before the new user id and token are stored, so no
			// earlier identity survives.
			SessionManager.clearSession();
			Toast.makeText(this,
					getResources().getString(R.string.login_succeeded), Toast.LENGTH_LONG).show();
			LoginInfo.setUserId(userId);
			LoginInfo.setToken(token);
			LoginInfo.setThirdlogin("1");
			// A locally generated token is stored next to the token the page returned.
			String newToken = CryptoUtils.generateToken();
			LoginInfo.setNewToken(newToken);
			// The stored page name is dereferenced directly, so it must not be null.
			// "liveactivity" sends the user back to the live screen with success=true.
			if (PreferenceManager.getInstance(this).getPageName().equals("liveactivity")) {
				Intent intent = new Intent(this, LiveActivity.class);
				intent.putExtra("success", true);
				startActivity(intent);
				// Resetting the jump target means a later login will not return to the live screen
				// again. Only this branch finishes the activity; the other branch leaves it on the
				// back stack.
				PreferenceManager.getInstance(this).setLoginJumpActivity("");
				finish();
			} else {
				startActivity(new Intent(this, VshowMainActivity.class));
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.login_failed), Toast.LENGTH_LONG)
					.show();
			startActivity(new Intent(this,LoginActivity.class));
		}
	}

    @JavascriptInterface
    public void loginResultUrs(String status, String userId, String token, String ursToken) {
        LogUtils.log("login","status=" + status);
        LogUtils.log("login","userId=" + userId);
        LogUtils.log("login","token=<hidden>");
        LogUtils.log("login","ursToken=<hidden>");

        // Only ursToken is used; status, userId and token are logged and otherwise ignored.
        loginWithUrsToken(ursToken);
    }

    protected void loginWithUrsToken(String urstoken) {
        LogUtils.log("qqlogin", "getToken2");
        // The token is stored before the request, so LoginInfo holds it even if the exchange
        // fails.
        LoginInfo.setUrsToken(urstoken);
        LogUtils.log("qqlogin", "UrsToken: <hidden>");
        RequestParams params = new RequestParams();
        params.put("token", urstoken);
        params.put("platform", "2");
        params.put("type", "token");
        params.put("id", AppInitHelper.getId());
        LogUtils.log("qqlogin", "params: <hidden>");
        // The request is asynchronous, and the result is handled only in the handler callbacks
        // below.
        HttpClient.request(AppConfig.tokenLoginUrl, params, new JsonResponseHandler(){
            @Override
            public void onSuccess(String response, int statusCode, Header[] headers, JSONObject object) {
                LogUtils.log("qqlogin","onSuccess: " + response);
                LogUtils.log("qqlogin","onSuccess: response: <hidden>");
                try {
                    // getString throws when a key is missing, which sends the flow into the catch
                    // block as a failed login.
                    String status = object.getString("status");
                    if ("1".equals(status)) {
                        String token = object.getString("token");
                        String userId = object.getString("userId");
                        SessionManager.clearSession();
                        Toast.makeText(QQLoginActivity.this,
                                getResources().getString(R.string.login_succeeded), Toast.LENGTH_LONG).show();
                        LoginInfo.setUserId(userId);
                        LoginInfo.setToken(token);
                        LoginInfo.setThirdlogin("1");
                        String newToken = CryptoUtils.generateToken();
                        LoginInfo.setNewToken(newToken);
                        // Unlike loginResult, this path also notifies LoginHelper after the
                        // credentials are stored.
                        LoginHelper.onLoginSuccess(QQLoginActivity.this);
                        if (PreferenceManager.getInstance(QQLoginActivity.this).getPageName().equals("liveactivity")) {
                            Intent intent = new Intent(QQLoginActivity.this, LiveActivity.class);
                            intent.putExtra("success", true);
                            startActivity(intent);
                            PreferenceManager.getInstance(QQLoginActivity.this).setLoginJumpActivity("");
                            finish();
                        } else {
                            startActivity(new Intent(QQLoginActivity.this, VshowMainActivity.class));
                        }
                    } else {
                        Toast.makeText(QQLoginActivity.this,
                                getResources().getString(R.string.login_failed), Toast.LENGTH_LONG)
                                .show();
                        startActivity(new Intent(QQLoginActivity.this, LoginActivity.class));
                    }
                } catch (Exception e) {
                    LogUtils.log("qqlogin", "onSuccess: handling failed: " + e.getClass().getName());
                    Toast.makeText(QQLoginActivity.this,
                            getResources().getString(R.string.login_failed), Toast.LENGTH_LONG)
                            .show();
                    startActivity(new Intent(QQLoginActivity.this, LoginActivity.class));
                }
            }

            // A transport failure is only logged, so the user stays on the login page with no
            // message.
            @Override
            public void onFailure(String response, int statusCode, Header[] headers,
                                  Throwable throwable, String errorResponse) {
                LogUtils.log("qqlogin", "onFailure: " + response);
            }
        });
    }

    /**
     * Required by View.OnClickListener but empty, because no view registers this activity as its
     * listener.
     */
    @Override
    public void onClick(View v) {

    }
}
