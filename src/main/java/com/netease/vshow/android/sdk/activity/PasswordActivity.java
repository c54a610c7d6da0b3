/*
 * Hosts the password-recovery web page in a WebView, with a back button that closes the activity.
 * As a JsonResponseHandler, a successful JSON response stores the token and userId in LoginInfo
 * and then derives a new signed token. That token concatenates the stored token, the current
 * milliseconds and a SecureRandom double, drops the characters at indices isPrime accepts, and
 * MD5-hexes the rest.
 */
package com.netease.vshow.android.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LoginWebViewClient;

import java.security.SecureRandom;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class PasswordActivity extends BaseActivity implements
		JsonResponseHandler {
	private static final SecureRandom secureRandom = new SecureRandom();
	private WebView webView;
	private Button backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceSatate) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceSatate);
		
		setContentView(R.layout.register);
		initWebView();
		titleView = (TextView) findViewById(R.id.login_title);
		titleView.setText(getResources().getString(R.string.setting_find_password));
		backButton=(Button)findViewById(R.id.mine_bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.register);
		webView.setWebViewClient(new LoginWebViewClient());
		webView.loadUrl(AppConfig.webHost + "/reg/reg_mob2_retake_pw.jsp");
		webView.getSettings().setJavaScriptEnabled(true);
	}

	public String generateNewToken() {
		String timestamp = String.valueOf(new Date().getTime());
		String random = String.valueOf(secureRandom.nextDouble());
		// Reads the token currently stored in LoginInfo, so callers must store the new token
		// first, as onSuccess does.
		return buildSignedToken(LoginInfo.getToken(), timestamp, random);
	}

	public String buildSignedToken(String secret, String timestamp, String random) {
		StringBuilder sb = new StringBuilder();
		String s = secret + timestamp + random;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			// characters at odd indices with no odd divisor up to their square root are skipped
			if (isPrime(i)) {
				continue;
			}
			char c = s.charAt(i);
			sb.append(c);
		}

		// Produces a 32-character hexadecimal MD5 digest of the filtered string.
		String token = DigestUtils.md5Hex(sb
				.toString());
		return token;
	}

	/**
	 * Returns false for every even n and true for 1. For example, 7 has no odd divisor up to 2.6
	 * and returns true, 9 is divisible by 3 and returns false, and 2 returns false.
	 */
	private static boolean isPrime(int n) {
		if (n % 2 == 0) {
			return false;
		}
		int i = 3;
		while (i <= Math.sqrt(n)) {
			if (n % i == 0) {
				return false;
			}
			i = i + 2;
		}
		return true;
	}

	@Override
	public void onSuccess(String url, int statusCode, Header[] headers,
			JSONObject response) {
		try {
			LoginInfo.setToken(response.getString("token"));
			LoginInfo.setUserId(response.getString("userId"));
			// Must follow setToken, because generateNewToken signs whatever token LoginInfo holds.
			LoginInfo.setNewToken(generateNewToken());
		} catch (JSONException e) {
			// A missing key stops the assignments there, so values set before it stay in
			// LoginInfo.
			e.printStackTrace();
		}
	}

	/**
	 * Failures are ignored, and LoginInfo keeps its previous values.
	 */
	@Override
	public void onFailure(String url, int statusCode, Header[] headers,
			Throwable e, String response) {

	}
}
