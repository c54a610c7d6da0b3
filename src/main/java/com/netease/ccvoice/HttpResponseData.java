/*
 * Carries the status code and body text filled in by HttpRequestUtils.fetchUrl; unset fields read
 * as 0 and null.
 */
package com.netease.ccvoice;

public class HttpResponseData {
	//HttpURLConnection.HTTP_OK = 200
	private int responseCode;
	private String content;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
