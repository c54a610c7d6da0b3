package com.netease.vshow.android.sdk.session;

import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.entity.UserModel;

/**
 * 登录会话：换账号时丢掉上一个账号缓存的用户卡片
 */
public class SessionManager {

	public static void clearSession() {
		UserModel.getInstance().setUser(new User());
	}
}
