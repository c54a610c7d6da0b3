/*
 * Runs the password login screen. Opening it empties the stored user id and tokens. A login
 * attempt posts the account and the encrypted password to the login URL, and this activity handles
 * the JSON reply. A status of 1 stores the returned token and user id, notifies the caller chosen
 * by the saved page name, and closes the screen; any other reply, or a network failure, only shows
 * a toast. The account text is saved on each attempt and prefilled when the window attaches.
 */
package com.netease.vshow.android.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.netease.vshow.android.sdk.utils.ChannelUtils;
import com.netease.vshow.android.sdk.utils.CryptoUtils;
import com.netease.vshow.android.sdk.utils.DeviceIdUtils;
import com.netease.vshow.android.sdk.utils.DensityUtils;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.LoginHelper;
import com.netease.vshow.android.sdk.utils.PreferenceManager;
import com.netease.vshow.android.sdk.utils.VersionUtils;
import com.netease.vshow.android.sdk.view.AutoComplete;
import com.netease.vshow.android.sdk.view.StatusBarTinter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener ,JsonResponseHandler{

	private Context context;
	private AutoComplete accountEdit;
	private EditText passwordEdit;
	/**
	 * Read from the launching intent; when true, a reload broadcast is sent after a successful
	 * login.
	 */
	private boolean reloadWebview = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!VersionUtils.isOldVersion()) {
			// setTheme has to run before super.onCreate and setContentView to take effect; old
			// versions keep their default theme.
			setTheme(R.style.FullBleedTheme);
		}
		super.onCreate(savedInstanceState);
		applyStatusBarColor(getResources().getColor(R.color.transparent));
		setContentView(R.layout.login);
		context = this;
		// The previous user id and tokens are replaced with empty strings until a login succeeds.
		LoginInfo.setUserId("");
		LoginInfo.setToken("");
		LoginInfo.setNewToken("");
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.password_image).setOnClickListener(this);
		findViewById(R.id.qq_login_btn).setOnClickListener(this);
		findViewById(R.id.weibo_login_btn).setOnClickListener(this);
		
		accountEdit = (AutoComplete) findViewById(R.id.AccountEditText);
		Resources res = getResources();  
		Drawable login_icon = res.getDrawable(R.drawable.login_icon);
		// setCompoundDrawables uses each drawable's bounds as given, so they are set explicitly:
		// 20 by 25 dp, converted to pixels.
		login_icon.setBounds(0, 0, DensityUtils.dpToPx(context, 20.0F), DensityUtils.dpToPx(context, 25.0F));
		accountEdit.setCompoundDrawables(login_icon, null, null, null);
		
		accountEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				passwordEdit.requestFocus();
			}
		});
		
		passwordEdit = (EditText) findViewById(R.id.password_edittext);
		Drawable pwd_icon = res.getDrawable(R.drawable.pwd_icon);
		pwd_icon.setBounds(0, 0, DensityUtils.dpToPx(context, 23.0F), DensityUtils.dpToPx(context, 25.0F));
		
		passwordEdit.setCompoundDrawables(pwd_icon, null, null, null);
		passwordEdit.setOnEditorActionListener(this);	
		
		reloadWebview = getIntent().getBooleanExtra("login_is_need_reload_webview_after_login", false);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every editor action on the password field is consumed; a key event starts a login only on key down.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		// event is null when the keyboard's action button fires, so that path logs in directly.
		login();
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_btn) {
			login();
		} else if (id == R.id.register_btn) {
			// Registration replaces this screen: the register activity starts and this one
			// finishes.
			Intent intent = new Intent(this, PhoneRegisterActivity.class);
			intent.putExtra("register_entrance", "mine_register");
			startActivity(intent);
			finish();
		} else if (id == R.id.password_image) {
			openPasswordPage();
		} else if (id == R.id.back_btn) {
			finish();
		} else if (id == R.id.qq_login_btn){
			startActivity(new Intent(this,QQLoginActivity.class));
		} else if (id == R.id.weibo_login_btn){
			startActivity(new Intent(this,WeiboLoginActivity.class));
		}

	}
	
	//登录
	private void login() {
		String password = passwordEdit.getText().toString();
		String mail = accountEdit.getText().toString();
		// If either field is empty, only a hint toast is shown and nothing is sent.
		if(!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(password)){
			// matches needs the whole string to fit: 11 digits, where the first is 1 and the
			// second is 3, 5 or 8. For example, a 1 followed by 3 and nine more digits gains the
			// mail suffix, while a 12-digit string, or one starting with 12, is sent as typed.
			if(mail.matches("[1][358]\\d{9}")){
				mail += "@163.com";// 手机号按163邮箱账号登录
			}
			postLogin("password", mail, password);
			KeyboardUtils.hideKeyboard(LoginActivity.this, accountEdit);
			KeyboardUtils.hideKeyboard(LoginActivity.this, passwordEdit);
			// This saves the text as typed, without the suffix, because it reads the field again
			// rather than the local mail variable.
			saveUserName(accountEdit.getText().toString());
			
		}else{
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_empty_hint), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the empty string when no name was ever saved, which leaves the account field blank.
	 */
	private String loadSavedUserName() {
		SharedPreferences getPrefs = getSharedPreferences("saveUserName", Activity.MODE_PRIVATE);
	    String username = getPrefs.getString("name", "");
	    return username;
	}
	
    private void saveUserName(String userName) {
		SharedPreferences.Editor pEdit = getSharedPreferences("saveUserName", Activity.MODE_PRIVATE).edit();
		pEdit.putString("name", userName);
		pEdit.putBoolean("checked", true);
		pEdit.commit();
	}
	
	//打开密码界面
	private void openPasswordPage(){
		Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
		startActivity(intent);
	}
	
	protected void postLogin(String type, String username, String pwd) {
		// The password is encrypted twice: first the raw password on its own, then that result
		// again together with the lowercased username.
		final String password = CryptoUtils.encrypt(
				username.toLowerCase(), CryptoUtils.encrypt(pwd));

		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("username", username);
		params.put("password", password);
		params.put("platform", 2);
		params.put("distChannel", ChannelUtils.getChannel(this));
		params.put("id", AppInitHelper.getId());
		params.put("key", AppInitHelper.getKey());
		
		String uuid = DeviceIdUtils.getDeviceId(this);
		// A non-empty device id is sent encrypted; a null or empty one is normalized to null
		// before it is put.
		if(uuid != null && uuid.length() > 0){
			uuid = CryptoUtils.encrypt(uuid);
		}
		else{
			uuid = null;
		}
		params.put("uniqueID",uuid);

		HttpClient.post(AppConfig.LOGIN_URL, params, this);
	}

	@Override
	public void onSuccess(String url, int statusCode, Header[] headers,
			JSONObject response) {
		try {
			// getString throws when status is missing, which lands in the catch and shows the
			// failure hint.
			String userstatus = response.getString("status");
			String errorMsg = response.optString("errorMsg");
			LogUtils.log("login", "userid==" + LoginInfo.getUserId());
			LogUtils.log("login", "userstatus==" + userstatus);
			LogUtils.log("login", "errorMsg==" + errorMsg);
			// Only a status equal to the string 1 counts as success; anything else shows the
			// failure hint.
			if("1".equals(userstatus)){
				// Both values are read before either is stored. A reply missing either one
				// therefore leaves LoginInfo unchanged and falls through to the failure hint.
				String token = response.getString("token");
				String userId = response.getString("userId");
				LoginInfo.setToken(token);
				LoginInfo.setUserId(userId);
	            
	            // urs_token is optional: any error reading or storing it is swallowed, and login
	            // proceeds.
	            try {
					LoginInfo.setUrsToken(response.getString("urs_token"));
				} catch (Exception e) {
				}
	             
				// This token is generated on the device, not taken from the reply.
				String newToken = CryptoUtils.generateToken();
				LoginInfo.setNewToken(newToken);
				
				LoginInfo.setThirdlogin("0");
				
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_succeeded), Toast.LENGTH_SHORT).show();
				
				// The saved page name decides how the caller hears of success. For one name the
				// live screen is started with success=true. For the other, result code 100 with
				// the same extra is set; any other name gets neither.
				String pageName = PreferenceManager.getInstance(this).getPageName();
				
				if("liveactivity".equals(pageName)){
					Intent mintent = new Intent(LoginActivity.this,LiveActivity.class);
					mintent.putExtra("success", true);
					startActivity(mintent);
				} else if("speciaLactivity".equals(pageName)){
					Intent intent = new Intent();    
				    intent.putExtra("success", true);    
				    setResult(100, intent);
				    
				} 
				SessionManager.clearSession();
				LoginHelper.onLoginSuccess(this);
				if(reloadWebview){
					sendBroadcast(new Intent("com.netease.vshow.android.sdk.RELOAD_WEBVIEW"));
				}
				// Finishing after setResult delivers code 100 to the waiting caller in the second
				// case.
				finish();
			}else{
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failed_hint), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failed_hint), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(String url, int statusCode, Header[] headers,
			Throwable throwable, String errorResponse) {
		Toast.makeText(LoginActivity.this, getResources().getString(R.string.toast_net_request_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each time the window attaches, the account field is prefilled with the name saved by the
		// last attempt that had both fields filled.
		String loadSavedUserName = loadSavedUserName();
		accountEdit.setText(loadSavedUserName);
	}
	
	@TargetApi(14)
	@Override
	protected void onStart() {
		super.onStart();
		// setFitsSystemWindows exists from API 14 onwards. On those versions the first child of
		// the content view stops fitting system windows, and the login content view takes that
		// role over.
		if (Build.VERSION.SDK_INT >= 14) {
			View decorView = getWindow().getDecorView();
			ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);
			View rootChild = contentView.getChildAt(0);
			rootChild.setFitsSystemWindows(false);
			findViewById(R.id.main_login_content).setFitsSystemWindows(true);
		}
	}

	public void applyStatusBarColor(int color) {

		// On versions that are not old, every call creates a new tinter, makes it translucent and
		// then applies the color.
		if (!VersionUtils.isOldVersion()) {
			StatusBarTinter mTintManager = null;
			if (mTintManager == null) {
				mTintManager = new StatusBarTinter(LoginActivity.this);
			}
			mTintManager.setTranslucent(true);
			mTintManager.setColor(color);
		}

	}

}
