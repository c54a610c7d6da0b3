/*
 * Sends a URL-encoded form POST on a new background thread per call and delivers the outcome to an
 * HttpCallback on the main thread through a shared main-looper Handler. A fully read 2xx body goes
 * to onSuccess; anything else, including exceptions, goes to onFailure with the last status seen.
 * getHeaders supplies the User-Agent header built by KeyboardUtils.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单POST请求：在后台线程执行，结果回到主线程
 */
public class HttpRequestUtil {

	/**
	 * Bound to the main looper so callbacks run on the UI thread whichever thread called post.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** 请求头：User-Agent */
	public static Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", KeyboardUtils.getUserAgent(context));
		return headers;
	}

	public static void post(final String url, final Map<String, String> params, final Map<String, String> headers,
			final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if an exception happens before a response code is read, so network
				// errors report 0; body stays null unless a 2xx body is fully read.
				int status = 0;
				String body = null;
				HttpURLConnection connection = null;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> param : params.entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						// Key and value are both UTF-8 URL-encoded and a null value becomes empty,
						// e.g. {a: "x y", b: null} gives "a=x+y&b="; a null params map throws here
						// and ends as onFailure(0).
						form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
					}
					connection = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each time out after 15 seconds; a timeout lands in the
					// catch block.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// Extra headers are applied after Content-Type, so a Content-Type entry here
					// replaces the form type.
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							connection.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					status = connection.getResponseCode();
					// A non-2xx code leaves body null, so the callback gets onFailure with that
					// code, e.g. 404.
					if (status >= 200 && status < 300) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							bytes.write(buffer, 0, n);
						}
						in.close();
						// An empty 2xx body becomes "" rather than null and still counts as
						// success; if reading fails midway, onFailure receives the 2xx code.
						body = bytes.toString("UTF-8");
					}
					connection.disconnect();
				} catch (Exception e) {
					LogUtils.error("HttpRequestUtil", url + ": " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final int code = status;
				final String response = body;
				// The choice rests on response, not code, so only a fully read body reaches
				// onSuccess; a null callback throws on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							callback.onSuccess(response);
						} else {
							callback.onFailure(code);
						}
					}
				});
			}
		}).start();
	}
}
