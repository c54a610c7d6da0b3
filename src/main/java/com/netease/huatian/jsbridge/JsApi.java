/*
 * Connects a WebView's JavaScript to native code over a JSON-RPC 2.0 style channel. Script
 * requests arrive as navigations to a fixed URL scheme, and handleUrl decodes their Base64 payload
 * and forwards it to the Handler given to setup. Native code answers with respond and pushes
 * events with triggerEvent, both by evaluating script in the WebView. Nothing reaches either side
 * before setup or after reset.
 */
package com.netease.huatian.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {
	private Handler handler;
	private WebView webView;
	private String bridgeScript;

	private JsApi() {
	}

	public static JsApi create() {
		return new JsApi();
	}

	/**
	 * Returns true only for the dispatch scheme, after handling it, which tells the caller the URL
	 * was consumed.
	 */
	public boolean handleUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		boolean shouldUrlLoading = false;
		if (shouldUrlLoading = url.startsWith("huatianjsbridge://dispatch/")) {
			handleDispatchUrl(url);
		}
		return shouldUrlLoading;
	}

	/**
	 * name is quoted as a JSON string, but args is inserted as it is and must already be a valid
	 * script expression, such as a JSON object literal.
	 */
	public void triggerEvent(String name, String args) {
		String AppJS = "window.jsonRPC.nativeEvent.Trigger("
				+ JSONObject.quote(name) + "," + args + ")";
		evaluateJs(AppJS);
	}

	/**
	 * The bridge script is read from assets once and cached; an empty result is loaded again on
	 * the next call.
	 */
	public void injectBridge(Context context) {
		if (TextUtils.isEmpty(bridgeScript))
			bridgeScript = loadBridgeScript(context);
		evaluateJs(bridgeScript);
		evaluateJs("window.jsonRPC.ready();");
		onScriptReady();
	}

	private void evaluateJs(String js) {
		if (webView != null) {
			webView.loadUrl("javascript:" + js);
		}
	}

	/**
	 * invokeFinish is sent after every dispatch URL, whether decoding and parsing succeeded or
	 * not. Messages without version "2.0" are dropped, and a missing id becomes -1.
	 */
	private void handleDispatchUrl(String url) {
		// skip the "huatianjsbridge://dispatch/" prefix
		String encodeStr = url.substring(27);
		// Malformed Base64 is logged and treated like a payload that fails to parse. Bytes are
		// decoded with the platform default charset.
		String jsonRpc;
		try {
			jsonRpc = new String(Base64.decode(encodeStr));
		} catch (RuntimeException e) {
			e.printStackTrace();
			jsonRpc = "";
		}
		try {
			JSONObject jo = new JSONObject(jsonRpc);
			String method = jo.optString("method");
			String params = jo.optString("params");
			String rpcVer = jo.optString("jsonrpc");
			if ("2.0".equals(rpcVer)) {
				int id = jo.has("id") ? jo.optInt("id") : -1;
				dispatchToHandler(id, method, params);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		evaluateJs("window.jsonRPC.invokeFinish()");
	}

	/**
	 * 读取asset目录下文件。
	 * 
	 * @return content
	 */
	private static String loadBridgeScript(Context context) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getResources().getAssets()
							.open("jsbridge/jsbridge.js")));
			String line = null;
			// Lines are joined without line breaks, so the script must not depend on them; a //
			// comment would swallow the rest of the file.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private void onScriptReady() {

	}

	/**
	 * Posted as message 1000 carrying a JSMessage; with no handler set, the request is discarded.
	 */
	private void dispatchToHandler(int id, String method, String params) {
		Message msg = Message.obtain();
		msg.what = 1000;
		msg.obj = new JSMessage(id, method, params);
		if (handler != null)
			handler.sendMessage(msg);
	}

	public void setup(Handler handler, WebView webView) {
		this.handler = handler;
		this.webView = webView;

	}

	public void reset() {
		handler = null;
		webView = null;
	}

	/**
	 * Sends {"jsonrpc":"2.0","id":id,"result":result} to window.jsonRPC.onMessage, so id must
	 * match the one the request carried.
	 */
	public void respond(JSONObject result, int id) {
		JSONObject response = new JSONObject();
		try {
			response.put("jsonrpc", "2.0");
			response.put("id", id);
			response.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String onmessageAPI = "window.jsonRPC.onMessage(" + response.toString()
				+ ")";
		evaluateJs(onmessageAPI);
	}

}
