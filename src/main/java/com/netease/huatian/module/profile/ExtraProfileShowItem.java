/*
 * Enum of extra profile rows; each has a title string resource and an adapter type.
 */
package com.netease.huatian.module.profile;

import com.netease.huatian.R;

public enum ExtraProfileShowItem implements ProfileShowItem {
	MONO_LOG_TITLE(R.string.profile_mono_log_title),

	/**
	 * 常用信息
	 */
	COMMON_INFO_TITLE(R.string.profile_common_info_title),

	/**
	 * 详细信息
	 */
	DETAIL_INFO_TITLE(R.string.profile_detail_info_title),

	/**
	 * 您的要求
	 */
	REQ_TITLE(R.string.profile_req_title),

	PHONE_TYPE_DATA(R.string.phone_type, 1);



	private int titleResId;
	/**
	 * Stays 0 for constants built with the one-argument constructor; only PHONE_TYPE_DATA sets 1.
	 */
	private int adapterType = 0;

	public int getAdapterType() {
		return adapterType;
	}

	public int getTitleResId() {
		return titleResId;
	}

	private ExtraProfileShowItem(int textId, int type) {
		this.titleResId = textId;
		adapterType = type;
	}

	private ExtraProfileShowItem(int textId) {
		this.titleResId = textId;
	}

}
