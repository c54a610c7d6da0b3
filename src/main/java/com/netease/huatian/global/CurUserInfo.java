/*
 * Lazily created singleton that caches the user id and two access tokens in memory and falls back
 * to stored preferences whenever a cached value is empty. The private constructor registers the
 * instance with Router as the IUserApi service, so the first getInstance call also publishes it.
 * Setters replace the cached values directly. The token secret is never cached and is read from
 * storage on each call.
 */
package com.netease.huatian.global;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.componentlib.router.Router;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.service.token.IUserApi;

public class CurUserInfo implements IUserApi{
	private String userId = "";
	private String accessToken = "";
	private String accessToken2 = "";
	
	private static CurUserInfo instance;
	private static Object lock = new Object();
	
	private CurUserInfo() {
		Router.registerService(IUserApi.class, this);
	}
	
	public static CurUserInfo getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					return instance = new CurUserInfo();
				}
				
			}
		}
		return instance;
	}

	@Override
	public String getAccessToken2() {
		return getAccessToken22();
	}

	@Override
	public String getAccessToken() {
		// Emptiness, not null, triggers the reload, so a token stored as empty is reread on every
		// call.
		if (TextUtils.isEmpty(accessToken)) {
			accessToken = PrefHelper.getString2("access_token", "");
		}
		return accessToken;
	}

	@Override
	public String getTokenSecret() {
		return PrefHelper.getString2("token_secret2", null);
	}

	public String getAccessToken22() {
		if (TextUtils.isEmpty(accessToken2)) {
			accessToken2 = PrefHelper.getString2("access_token2", "");
		}
		return accessToken2;
	}

	/**
	 * Reads the default SharedPreferences rather than PrefHelper. Both user-id getters share the
	 * userId field, so whichever fills it first supplies the value until clear() or setUserId
	 * runs.
	 */
	public String getUserIdFromPreferences() {
		if (TextUtils.isEmpty(userId)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppUtil.getApplication());
			userId = sp.getString("user_id", "");
		}
		return userId;
	}

	public String getUserId() {
		if (TextUtils.isEmpty(userId)) {
			userId = PrefHelper.getString2("user_id", "");
		}
		return userId;
	}

	/**
	 * Resets only the in-memory cache; stored preferences are untouched, so the next getter call
	 * reloads them.
	 */
	public void clear() {
		userId = "";
		accessToken = "";
		accessToken2 = "";
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessToken2(String accessToken2) {
		this.accessToken2 = accessToken2;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
