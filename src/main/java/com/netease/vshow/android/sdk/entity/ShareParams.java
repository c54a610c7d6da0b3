/*
 * Serializable bundle of share data: link, title, description and image URL, each a plain string
 * field with a getter and setter, null until set and never validated here.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class ShareParams implements Serializable {

	private static final long serialVersionUID = 1L;
	private String shareUrl;
	private String title;
	private String description;
	private String imageUrl;

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
