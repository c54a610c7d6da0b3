/*
 * Runs GET and POST calls with HttpURLConnection on a pool of four daemon threads and posts each
 * result to a main-thread Handler. Every public method ends in execute, which encodes
 * RequestParams as a form string, puts it in the URL for GET or in the body for POST, reads the
 * response as UTF-8, and turns exceptions and non-2xx codes into an error. The caller's Result
 * then parses the body as a JSONObject or JSONArray, or passes raw text, and calls onSuccess or
 * onFailure.
 */
package com.netease.vshow.android.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.utils.LogUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：在后台线程执行，结果回到主线程
 */
public class HttpClient {

	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Four threads cap concurrent requests and further calls wait in the queue; daemon threads
	 * don't hold the process open.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "vshow-http");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Bound to the main looper, so every callback runs on the UI thread whichever pool thread did
	 * the work.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** GET请求，返回JSON对象 */
	public static void request(String url, RequestParams params, JsonResponseHandler responseHandler) {
		get(url, params, responseHandler);
	}

	/**
	 * Alias of request; both use the JSONObject overload of get.
	 */
	public static void requestJsonObject(String url, RequestParams params, JsonResponseHandler responseHandler) {
		get(url, params, responseHandler);
	}

	public static void requestJsonArray(String url, RequestParams params, ApiResponseListener listener) {
		get(url, params, listener);
	}

	/**
	 * A body that isn't a JSON object (an array, plain text or an empty body) makes the tokenizer
	 * or the cast throw, and that exception goes to onFailure with the raw body.
	 */
	public static void get(String url, RequestParams params, final JsonResponseHandler responseHandler) {
		execute("GET", url, params, new Result() {
			@Override
			void deliver(String url, int statusCode, Header[] headers, String body, Throwable error) {
				JSONObject json = null;
				if (error == null) {
					try {
						json = (JSONObject) new JSONTokener(body).nextValue();
					} catch (Exception e) {
						error = e;
					}
				}
				if (error == null) {
					responseHandler.onSuccess(url, statusCode, headers, json);
				} else {
					responseHandler.onFailure(url, statusCode, headers, error, body);
				}
			}
		});
	}

	/**
	 * Array counterpart: an object body fails the cast and reaches onFailure.
	 */
	public static void get(String url, RequestParams params, final ApiResponseListener listener) {
		execute("GET", url, params, new Result() {
			@Override
			void deliver(String url, int statusCode, Header[] headers, String body, Throwable error) {
				JSONArray json = null;
				if (error == null) {
					try {
						json = (JSONArray) new JSONTokener(body).nextValue();
					} catch (Exception e) {
						error = e;
					}
				}
				if (error == null) {
					listener.onSuccess(url, statusCode, headers, json);
				} else {
					listener.onFailure(url, statusCode, headers, error, body);
				}
			}
		});
	}

	/** POST表单请求，返回JSON对象 */
	public static void post(String url, RequestParams params, final JsonResponseHandler responseHandler) {
		execute("POST", url, params, new Result() {
			@Override
			void deliver(String url, int statusCode, Header[] headers, String body, Throwable error) {
				JSONObject json = null;
				if (error == null) {
					try {
						json = (JSONObject) new JSONTokener(body).nextValue();
					} catch (Exception e) {
						error = e;
					}
				}
				if (error == null) {
					responseHandler.onSuccess(url, statusCode, headers, json);
				} else {
					responseHandler.onFailure(url, statusCode, headers, error, body);
				}
			}
		});
	}

	/** POST表单请求，返回文本 */
	public static void post(String url, RequestParams params, final StringResponseHandler responseHandler) {
		// No parsing: any 2xx answer, even an empty one, goes to onSuccess2 as text.
		execute("POST", url, params, new Result() {
			@Override
			void deliver(String url, int statusCode, Header[] headers, String body, Throwable error) {
				if (error == null) {
					responseHandler.onSuccess2(url, statusCode, headers, body);
				} else {
					responseHandler.onFailure(url, statusCode, headers, error, body);
				}
			}
		});
	}

	/**
	 * Each request gets one; deliver runs on the main thread either with a null error and a
	 * non-null body, or with an error and whatever body was read, possibly null.
	 */
	private abstract static class Result {
		abstract void deliver(String url, int statusCode, Header[] headers, String body, Throwable error);
	}

	private static void execute(final String method, final String url, final RequestParams params,
			final Result result) {
		// Encoding against an empty base URL yields only the query, such as "?a=1&b=2", whose
		// leading "?" is stripped below; null params give an empty form.
		final String query = params == null ? "" : AsyncHttpClient.getUrlWithQueryString(false, "", params);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Defaults that reach deliver if the call throws early: code 0, no headers, null
				// body.
				int statusCode = 0;
				Header[] headers = new Header[0];
				String body = null;
				Throwable error = null;
				HttpURLConnection connection = null;
				try {
					String target = url;
					String form = query.startsWith("?") ? query.substring(1) : query;
					// GET joins the form with "&" when the URL already has a query: "?x=1" plus
					// "a=2" gives "?x=1&a=2".
					if ("GET".equals(method) && form.length() > 0) {
						target += (target.contains("?") ? "&" : "?") + form;
					}
					LogUtils.log("http", method + " " + target);
					connection = (HttpURLConnection) new URL(target).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod(method);
					// POST sends the same form string as a url-encoded UTF-8 body, which is empty
					// when there are no params.
					if ("POST".equals(method)) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					statusCode = connection.getResponseCode();
					headers = toHeaders(connection.getHeaderFields());
					// From 400 up the body comes from the error stream, which can be null, and
					// then the body is "".
					InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
					body = in == null ? "" : read(in);
					// Non-2xx codes become an error but keep the body: a 500 with text "busy"
					// gives error "HTTP 500" and body "busy".
					if (statusCode < 200 || statusCode >= 300) {
						error = new Exception("HTTP " + statusCode);
					}
				} catch (Throwable e) {
					error = e;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final int code = statusCode;
				final Header[] responseHeaders = headers;
				final String responseBody = body;
				final Throwable responseError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						result.deliver(url, code, responseHeaders, responseBody, responseError);
					}
				});
			}
		});
	}

	private static Header[] toHeaders(Map<String, List<String>> fields) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : fields.entrySet()) {
			// getHeaderFields lists the status line under a null key; skipping it keeps every
			// Header named.
			if (field.getKey() == null) {
				continue;
			}
			// A header with several values becomes several Headers sharing one name.
			for (String value : field.getValue()) {
				headers.add(new BasicHeader(field.getKey(), value));
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads 4 KB chunks to end of stream, then decodes the whole body as UTF-8.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
