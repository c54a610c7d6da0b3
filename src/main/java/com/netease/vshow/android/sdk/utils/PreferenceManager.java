package com.netease.vshow.android.sdk.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播的全局状态：打开的页面、当前房间、登录后返回的页面和充值订单
 */
public class PreferenceManager {

	private static PreferenceManager instance;
	private final PreferenceHelper prefs;
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	private int currentRoomId = -1;

	private PreferenceManager(Context context) {
		prefs = new PreferenceHelper(context);
	}

	public static synchronized PreferenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceManager(context.getApplicationContext());
		}
		return instance;
	}

	public PreferenceHelper getPrefs() {
		return prefs;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public void setCurrentRoomId(int roomId) {
		currentRoomId = roomId;
	}

	public int getCurrentRoomId() {
		return currentRoomId;
	}

	/** 登录成功后要回到的页面，如 "liveactivity" */
	public void setLoginJumpActivity(String pageName) {
		prefs.putString("login_jump_activity", pageName);
	}

	public String getPageName() {
		return prefs.getString("login_jump_activity", "");
	}

	/** 第三方登录发起的页面 */
	public void setLoginFrom(String from) {
		prefs.putString("login_jump_activity", from);
	}

	public String getLoginFrom() {
		return prefs.getString("login_jump_activity", "");
	}

	public void setLastActivity(String pageName) {
		prefs.putString("login_jump_activity", pageName);
	}

	public String getLastActivity() {
		return prefs.getString("login_jump_activity", "");
	}

	public void setOrderId(String orderId) {
		prefs.putString("recharge_order_id", orderId);
	}

	public String getOrderId() {
		return prefs.getString("recharge_order_id", null);
	}
}
