/*
 * Fetches a URL over HttpURLConnection with blocking I/O and packs the status code and body text
 * into an HttpResponseData for the caller.
 */
package com.netease.ccvoice;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestUtils {
	/**
	 * Body lines are joined with no line breaks, and a non-200 status gives empty content. On any
	 * exception the content is the exception message, or the text "null" if that message is null.
	 * If the failure comes before a response, the status stays at 0.
	 */
	public static HttpResponseData fetchUrl(String urlString) {
		HttpResponseData responseData = new HttpResponseData();
		StringBuffer buffer = new StringBuffer();
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(urlString);
			if(url instanceof URL)
			conn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
			else
			conn = (HttpURLConnection)url.openConnection();
			// 设置连接主机超时
			conn.setConnectTimeout(10000);
			// Both the connect and the read time out after 10 seconds, so a dead host ends in the
			// catch block rather than hanging.
			conn.setReadTimeout(10000);
			conn.setDoInput(true);

			conn.connect();
			int retCode = conn.getResponseCode();
			responseData.setResponseCode(retCode);
			if (retCode == HttpURLConnection.HTTP_OK) {

				InputStream inputStream = conn.getInputStream();
				reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String oneLine;
				while ((oneLine = reader.readLine()) != null) {
					buffer.append(oneLine);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			buffer.append(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		responseData.setContent(buffer.toString());
		return responseData;
	}
}
