/*
 * Fills the avatar-decoration list screen from its launch arguments: start() reads the avatar URL,
 * the sex (default 1) and the serializable prop list from the view's Bundle and passes them
 * straight to the view. No network is used, and detach() does nothing.
 */
package com.netease.huatian.module.prop.presenter;

import android.os.Bundle;

import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.module.prop.contract.MallAvatarContract;

import java.util.List;

public class MallAvatarPresenter implements MallAvatarContract.Presenter {

	private MallAvatarContract.View view;

	public MallAvatarPresenter(MallAvatarContract.View view) {
		this.view = view;
	}

	@Override
	public void detach() {

	}

	@Override
	public void start() {
		Bundle bundleData = view.getBundle();
		String avatarUrl = bundleData.getString("AVATAR_URL");
		int sex = bundleData.getInt("SEX", 1);
		List<JSONMallProp> datas = (List<JSONMallProp>) bundleData.getSerializable("AVATAR_LIST");
		view.setUserInfo(avatarUrl, sex);
		view.updateAvatarData(datas);
	}
}
