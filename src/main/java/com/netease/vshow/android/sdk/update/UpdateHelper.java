package com.netease.vshow.android.sdk.update;

/**
 * 取版本检查的控制器，每个页面一个
 */
public class UpdateHelper {

	public static UpdateController getController() {
		return new UpdateController();
	}
}
