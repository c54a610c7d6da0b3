/*
 * Sets up the SDK's shared state in static fields that the getters hand out. Each call to
 * initialize configures the shared image loader if it has not been set up yet, copies the host's
 * id and key from the manifest meta-data, and reads a device id. The preference helper is set
 * separately through setPreferenceHelper, which also loads the login state from it. Until
 * initialize runs, the id, key and device id are empty strings and isInitialized is false.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 直播SDK的初始化：登录信息、图片加载和宿主分配的 id/key（清单 meta-data "VSHOW_APP_ID"、"VSHOW_APP_KEY"）
 */
public class AppInitHelper {

	private static boolean initialized = false;
	private static PreferenceHelper preferenceHelper;
	private static String appId = "";
	private static String appKey = "";
	private static String deviceId = "";

	/** 每次都换成新的配置，并从中读出登录信息 */
	public static void setPreferenceHelper(PreferenceHelper helper) {
		preferenceHelper = helper;
		LoginInfo.init(helper);
	}

	public static PreferenceHelper getPreferenceHelper() {
		return preferenceHelper;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext();
		// The image loader is process-wide, so an existing configuration is kept and only a loader
		// that was never set up gets this one.
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
					.defaultDisplayImageOptions(options).build());
		}
		try {
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			// Without a meta-data bundle, the id and key keep their earlier values. An absent key
			// gives "", and a numeric value becomes its decimal text through String.valueOf.
			if (info.metaData != null) {
				appId = info.metaData.get("VSHOW_APP_ID") != null ? String.valueOf(info.metaData.get("VSHOW_APP_ID")) : "";
				appKey = info.metaData.get("VSHOW_APP_KEY") != null ? String.valueOf(info.metaData.get("VSHOW_APP_KEY")) : "";
			}
		} catch (Exception e) {
		}
		deviceId = DeviceIdUtils.getDeviceId(app);
		// This flag is set even when the meta-data lookup threw, so it only says that initialize
		// has run.
		initialized = true;
	}

	public static String getId() {
		return appId;
	}

	public static String getKey() {
		return appKey;
	}

	public static String getDeviceId() {
		return deviceId;
	}
}
