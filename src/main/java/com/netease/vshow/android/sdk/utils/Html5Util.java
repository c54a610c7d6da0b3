/*
 * Object meant to be exposed to page script in a web view, letting a page drive its hosting
 * activity. Script can finish the activity with guard purchase data, open live rooms, recharge or
 * special pages, launch other apps or the browser, read login and version info, and ask for login.
 * On newer platforms only methods annotated with JavascriptInterface can be called from script,
 * and those calls arrive on a web view thread, not the UI thread. The calls act on the activity
 * given at construction, and the login-related ones check the static LoginInfo state first.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.BaseFragmentActivity;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.LoginActivity;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.SpecialActivity;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.ShareParams;
import com.netease.vshow.android.sdk.fragment.LoginWindowDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Html5Util {
	
	/**
	 * A non-standard result code, so the activity that started this one can tell the guard result
	 * apart from RESULT_OK or RESULT_CANCELED.
	 */
	private static final int RESULT_CODE = 10001;

	private BaseFragmentActivity activity;
	
	public Html5Util(BaseFragmentActivity activity) {
		this.activity = activity;
	}
	
	
	@JavascriptInterface
	public void openGuard(int itemId, int guardPriceMonth, int guardPriceYear, int quantity, String unit, String userId, String newToken) {
		LogUtils.debug("h5debug", "openGuard---->");
		Intent resultIntent = new Intent();
		resultIntent.putExtra("itemId", itemId);
		resultIntent.putExtra("guardPriceMonth", guardPriceMonth);
		resultIntent.putExtra("guardPriceYear", guardPriceYear);
		resultIntent.putExtra("quantity", quantity);
		resultIntent.putExtra("unit", unit);
		resultIntent.putExtra("userId", userId);
		resultIntent.putExtra("newToken", newToken);
		activity.setResult(RESULT_CODE, resultIntent);
		activity.finish();
	}

	
	@JavascriptInterface
	public void openSpecifyActivity(String name) {
		
	}
	
	/**
	 * 打开直播间页面
	 * @param roomId 房间号
	 * @param timestamp 时间戳
	 * @param newToken token
	 * @param userId 用户id
	 */
	@JavascriptInterface
	public void enterLiveRoom(int roomId, long timestamp, String newToken, String userId) {
		// Only roomId is forwarded to LiveActivity.
		Intent it = new Intent(activity, LiveActivity.class);
		it.putExtra("roomId", roomId);
		activity.startActivity(it);
	}
	
	/**
	 * 打开直播间页面
	 * @param roomId 房间号
	 */
	@JavascriptInterface
	public void newEnterLiveRoom(int roomId) {
		Intent it = new Intent(activity, LiveActivity.class);
		it.putExtra("roomId", roomId);
		it.putExtra("roomType", 0);
		activity.startActivity(it);
	}
	
	/**
	 * This overload is chosen when script passes two arguments. A roomType of 1 opens nothing, and
	 * any other value opens the room with roomType sent as 0.
	 */
	@JavascriptInterface
	public void newEnterLiveRoom(int roomId, int roomType) {
		if (roomType != 1) {
			Intent it = new Intent(activity, LiveActivity.class);
			it.putExtra("roomId", roomId);
			it.putExtra("roomType", 0);
			activity.startActivity(it);
		}
	}
	
	/**
	 * 分享
	 * @param json 样例为:{"shareUrl":网页地址,"imageUrl":分享图片地址,"description":描述,"title":标题}
	 */
	@JavascriptInterface
	public void share(String json) {
		// getString throws JSONException when shareUrl, title or description is missing, which
		// reaches the catch and shows the parameter-error toast; imageUrl is optional and is
		// checked with has first.
		try {
			JSONObject jsonObject = new JSONObject(json);
			ShareParams shareParams = new ShareParams();
			shareParams.setShareUrl(jsonObject.getString("shareUrl"));
			shareParams.setTitle(jsonObject.getString("title"));
			shareParams.setDescription(jsonObject.getString("description"));
			if (jsonObject.has("imageUrl")) {
				shareParams.setImageUrl(jsonObject.getString("imageUrl"));
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareParams", shareParams);
		} catch (JSONException e) {
			e.printStackTrace();
			String message = activity.getResources().getString(R.string.toast_params_error);
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 判断应用是否安装
	 * @param pkgName 应用包名
	 * @return 0没安装，1安装
	 */
	@JavascriptInterface
	public int isInstallApplication(String pkgName) {
		final PackageManager pm = activity.getPackageManager();
		final PackageInfo pi;
		try {
			pi = pm.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		return pi != null ? 1 : 0;
	}
	
	/**
	 * 打开应用
	 * @param pkgName 包名
	 * @return 0失败，1成功
	 */
	@JavascriptInterface
	public int openApplication(String pkgName) {
		// Returns 1 only when the package is installed and has a launch intent; an installed
		// package with no launcher entry gives a null intent and returns 0.
		if (isInstallApplication(pkgName) == 1) {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
			if (intent != null) {
				activity.startActivity(intent);
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * 打开浏览器
	 * @param url 地址
	 */
	@JavascriptInterface
	public void launchBrowser(String url) {
		// Opens the URL with an implicit VIEW intent, so the system chooses which app handles it.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
	
	/**
	 * 获取登录信息
	 * @return json = {userId, encryptToken, timeStamp, random}，未登录时返回空串
	 */
	@JavascriptInterface
	public String getLogininfo() {
		// Builds the JSON only when logged in; if a put fails, the error is printed and the partly
		// filled object is still returned. Logged-out callers get an empty string.
		if (LoginInfo.isLogin()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", LoginInfo.getUserId());
				jsonObject.put("encryptToken", LoginInfo.getNewToken());
				jsonObject.put("timeStamp", LoginInfo.getTimestamp());
				jsonObject.put("random", LoginInfo.getRandom());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * 全局登录
	 */
	@JavascriptInterface
	public void loginApp() {
		if (!LoginInfo.isLogin()) {
			// 用户没登录，显示登陆界面
			LoginWindowDialogFragment loginWindowDialogFragment = new LoginWindowDialogFragment();
			loginWindowDialogFragment.show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
		}
	}

	/**
	 * 全局登录
	 */
	@JavascriptInterface
	public void loginApp(boolean b) {
		// Works like loginApp() but passes the script's flag to the dialog, telling it whether to
		// reload the web view after login.
		if (!LoginInfo.isLogin()) {
			// 用户没登录，显示登陆界面
			LoginWindowDialogFragment loginWindowDialogFragment = new LoginWindowDialogFragment();
			loginWindowDialogFragment.setReloadWebviewAfterLogin(b);
			loginWindowDialogFragment.show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
		}
	}

	/**
	 * 全局登录
	 */
	@JavascriptInterface
	public void loginAppActivity() {
		// Opens the full login activity instead of the dialog. The preference records which page
		// started the login, and 100 is the request code that comes back to this activity's
		// onActivityResult.
		if (!LoginInfo.isLogin()){
			Intent it = new Intent(activity, LoginActivity.class);
			PreferenceManager.getInstance((Context) activity).setLoginJumpActivity("speciaLactivity");
			activity.startActivityForResult(it, 100);
		}
	}

	/**
	 * 获取客户端版本名称
	 */
	@JavascriptInterface
	public String getProductVersionName() {
		return KeyboardUtils.getVersionName(activity);
	}
	
	/**
	 * 获取客户端版本号
	 */
	@JavascriptInterface
	public int getProductVersionCode() {
		return KeyboardUtils.getVersionCode(activity);
	}

    /**
     * 充值页面
     */
	@JavascriptInterface
	public void openRechargePage(){
		// A logged-out user gets the login dialog instead of the recharge page, and the page has
		// to call this again after login to reach recharge.
		if (!LoginInfo.isLogin()) {
			// 用户没登录，显示登陆界面
			LoginWindowDialogFragment loginWindowDialogFragment = new LoginWindowDialogFragment();
			loginWindowDialogFragment.show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
		} else {
			activity.startActivity(new Intent( activity, RechargeActivity.class));
		}
	}

    /**
     * 打开新的专题
     * @param url 连接
     * @param title 标题
     * */

	@JavascriptInterface
	public void openNewSpecial(String url,String title){
		// url and title are passed unchanged as extras to SpecialActivity.
		Intent detail = new Intent(activity, SpecialActivity.class);
		detail.putExtra("url",url);
		detail.putExtra("title",title);
		activity.startActivity(detail);
	}

}
