/*
 * Carries what is shared: title, body text, link, image path, an optional extra string and a
 * bitmap. It is built through the nested builder because the constructor is private. It is
 * Serializable, but the bitmap field is transient, so a deserialized copy has a null bitmap, and
 * toString also leaves the bitmap out.
 */
package com.netease.huatian.module.sns.share;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareContent implements Serializable {

	public String title;
	public String content;
	public String url;
	public String image_url;
	public String  extra;
	public transient Bitmap bitmap;

	@Override
	public String toString() {
		return "ShareContent{" +
				"title='" + title + '\'' +
				", content='" + content + '\'' +
				", url='" + url + '\'' +
				", image_url='" + image_url + '\'' +
				", extra='" + extra + '\'' +
				'}';
	}

	private ShareContent(String title, String content, String url, String image_url, Bitmap bitmap,String extra) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.image_url = image_url;
		this.bitmap = bitmap;
		this.extra = extra;
	}

	/**
	 * Each setter returns this for chaining, and any field never set stays null in the built
	 * content. Each build call makes a new object from the builder's current values.
	 */
	public static class ShareContentBuilder {

		private String title;
		private String content;
		private String url;
		private String imageUrl;
		private Bitmap bitmap;
		private String extra;

		public ShareContent build() {
			return new ShareContent(title, content, url, imageUrl, bitmap , extra);
		}

		public ShareContentBuilder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public ShareContentBuilder setContent(String content) {
			this.content = content;
			return this;
		}
		public ShareContentBuilder setExtra(String extra) {
			this.extra = extra;
			return this;
		}

		public ShareContentBuilder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareContentBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ShareContentBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

	}

}
