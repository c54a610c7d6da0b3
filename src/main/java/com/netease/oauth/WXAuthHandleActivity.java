/*
 * Receives WeChat SDK callbacks for the product last passed to authorize, read from
 * URSOauth.sCurrentProduct. On creation it looks up that product's WeChat authorizer and hands it
 * the launching intent, passing this activity as the event handler. onResp then either forwards an
 * error result or asks the authorizer to exchange the returned code, and finishes. Start and stop
 * are reported to ApplicationStateMonitor, and onCreate is wrapped in TraceMachine enter and exit
 * calls.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.loginapi.ErrorReport;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.oauth.expose.AuthConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 处理微信授权回调的ACTIVITY
 *
 */
@Instrumented
public class WXAuthHandleActivity extends Activity implements IWXAPIEventHandler {

	public WXAuthorizer mWXAuthorizer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		super.onCreate(savedInstanceState);

		String currentProduct = URSOauth.sCurrentProduct;
		// With an empty product, mWXAuthorizer stays null, so the code below reports -75 and
		// finishes.
		if(!TextUtils.isEmpty(currentProduct)) {
			URSOauth instance = URSOauth.obtain(currentProduct);
			if(instance == null){
				ErrorReport errorReport = ErrorReport.of(currentProduct).withCode(Integer.valueOf(-74));
				errorReport.message = "URSOauth is null";
				errorReport.submit(null);
				finish();
				TraceMachine.exitMethod();
				return;
			}
			//为了监听微信回调，直接获取实例对象
			mWXAuthorizer = (WXAuthorizer) instance.getAuthorizer(AuthConfig.AuthChannel.WEIXIN);
		}
		
		if(null != mWXAuthorizer){
			// This activity is passed as the handler, so responses for the intent arrive at onReq
			// or onResp here.
			mWXAuthorizer.handleIntent(getIntent(), this);
			Trace.p(WXAuthHandleActivity.class, "onCreate:%s", getIntent());
		}else{
			ErrorReport errorReport = ErrorReport.of(currentProduct).withCode(Integer.valueOf(-75));
			errorReport.message = "WXAuthorizer is null";
			errorReport.submit(null);
			finish();
		}
		TraceMachine.exitMethod();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		Trace.p(WXAuthHandleActivity.class, "onNewIntent:%s", getIntent());
		
		// Relies on mWXAuthorizer having been set in onCreate.
		mWXAuthorizer.handleIntent(getIntent(), this);

		// Compares flags for equality, so this finishes only when FLAG_ACTIVITY_CLEAR_TOP is the
		// sole flag set.
		if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Trace.p(WXAuthHandleActivity.class, "onReq:%s", getIntent());
	}

	@Override
	public void onResp(BaseResp baseResp) {

		// An errCode of 0 is success. A successful response that is not a SendAuth.Resp sends no
		// result to the authorizer.
		if (baseResp.errCode != 0) {
			mWXAuthorizer.sendResult(AuthResult.ofError(URSException.ofBisuness(baseResp.errCode, baseResp.errStr)));
			Trace.p(WXAuthHandleActivity.class, "onError[%s]:%s", baseResp.errCode, baseResp.errStr);
		} else {
			if (baseResp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp) baseResp).code;
				mWXAuthorizer.requestWXToken(code);
				Trace.p(WXAuthHandleActivity.class, "OK:%s", code);
			}
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
	}
}
