/*
 * After login, installs a fresh PreferenceHelper in AppInitHelper, replacing the previous
 * instance.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;

/**
 * 登录成功后的处理：从配置重新读出登录信息，保证各处看到的是新账号
 */
public class LoginHelper {

	public static void onLoginSuccess(Context context) {
		AppInitHelper.setPreferenceHelper(new PreferenceHelper(context));
	}
}
