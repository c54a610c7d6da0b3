/*
 * Process-wide singleton holding runtime state for the live screens: weak references to opened
 * activities and the current room ID in memory, plus the login jump page and recharge order ID
 * persisted through its PreferenceHelper. exitApplication finishes the tracked activities and then
 * resets the in-memory state through onExit; logout clears login data and the session.
 */
package com.netease.vshow.android.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.session.SessionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播的全局状态：打开的页面、当前房间、登录后返回的页面和充值订单
 */
public class PreferenceManager {

	private static PreferenceManager instance;
	private final PreferenceHelper prefs;
	/**
	 * Weak references let finished activities be collected; entries are only removed by onExit.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	/**
	 * -1 means no current room; onExit restores it.
	 */
	private int currentRoomId = -1;

	private final Context prefsContext;

	private PreferenceManager(Context context) {
		prefsContext = context;
		prefs = new PreferenceHelper(context);
	}

	public static synchronized PreferenceManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton never pins the first caller's
			// activity; later calls ignore their context.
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
		// Returns "" when no jump page has been stored; the key is the one setLoginJumpActivity
		// writes.
		return prefs.getString("login_jump_activity", "");
	}

	/** 注册成功后要回到的页面 */
	public void setRegisterJumpActivity(String pageName) {
		prefs.putString("register_jump_activity", pageName);
	}

	/** 退出登录：destroyToken 为 true 时先通知服务器作废令牌 */
	public void logout(boolean destroyToken) {
		// The server token is destroyed before local login data and the session are cleared.
		if (destroyToken) {
			LoginInfo.destroyToken();
		}
		LoginInfo.clear(prefsContext);
		SessionManager.clearSession();
	}

	/** 离开直播首页：不再记着打开过的页面和房间 */
	public void onExit() {
		activities.clear();
		currentRoomId = -1;
	}

	/** 关闭直播的所有页面 */
	public void exitApplication() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			// Skips entries whose activity has been collected or is already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared only after the loop, since clearing it inside the for-each would
		// throw ConcurrentModificationException.
		onExit();
	}

	public void setOrderId(String orderId) {
		prefs.putString("recharge_order_id", orderId);
	}

	public String getOrderId() {
		// null when no order has been stored.
		return prefs.getString("recharge_order_id", null);
	}
}
