/*
 * Base web fragment that creates a JsApi bridge when the first page finishes and injects it into
 * each finished page. JS calls arrive as messages on a Handler, go to the subclass's onJsCall, and
 * any non-null result map is sent back as JSON under the call's message id. trigger pushes events
 * to the page once the bridge exists.
 */
package com.netease.huatian.base.fragment.webview;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.jsbridge.JSMessage;
import com.netease.huatian.jsbridge.JsApi;
import com.netease.huatian.service.web.IWebService;
import com.netease.huatian.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class SimpleJsWebFragment extends SimpleWebFragment implements IWebService.IWebCallback{

	private JsApi mJsApi;
	/**
	 * The no-argument Handler uses the looper of the thread creating the fragment. Only what ==
	 * 1000 is handled, and its obj must be a JSMessage.
	 */
	private Handler mJsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				JSMessage messgae = (JSMessage) msg.obj;
				Map<String, Object> result = onJsCall(messgae.event, messgae.params);
				if (mJsApi != null && result != null) {
					mJsApi.respond(JsonUtils.mapToJSONObject(result), messgae.msgId);
				}
			}
		}
	};

	@Override
	public abstract String filterUrl(String url);

	protected abstract Map<String, Object> onJsCall(String event, String params);

	@Override
	public boolean onJsPrompt(String url, String message) {
		// Prompts are not consumed before the bridge is created.
		return mJsApi != null && mJsApi.handleUrl(url);
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		// The bridge is created and bound to the WebView once, and later pages reuse it.
		if (mJsApi == null) {
			mJsApi = JsApi.create();
			mJsApi.setup(mJsHandler, webView);
		}
		if (getActivity() != null) {
			mJsApi.injectBridge(getActivity());
		}
	}

	/**
	 * Does nothing before the first page has finished loading.
	 */
	protected void trigger(String event, JSONObject params) {
		if (mJsApi != null) {
			mJsApi.triggerEvent(event, params.toString());
		}
	}
	protected void trigger(String event, String params) {
		if (mJsApi != null) {
			mJsApi.triggerEvent(event, params);
		}
	}
}
