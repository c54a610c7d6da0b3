/*
 * Describes a top advertisement with an image, a target link and a title.
 */
package com.netease.huatian.jsonbean;

import android.text.TextUtils;

import java.io.Serializable;

public class JSONTopAd implements Serializable {

	private static final long serialVersionUID = 4921510076174695046L;
	public String imgUrl;
	public String targetUrl;
	public String title;
	
	/**
	 * Valid only when imgUrl and targetUrl are both non-null and non-empty; the title is not
	 * checked.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(targetUrl);
	}
}
