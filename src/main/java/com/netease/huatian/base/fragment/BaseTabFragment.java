/*
 * Base fragment for tab pages that logs each lifecycle step under the class name. It times
 * onCreate with TraceMachine, reports start and stop to ApplicationStateMonitor, and keeps an
 * SFBridgeManager registration that lasts from view creation to view destruction.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.huatian.common.log.L;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.sfmsg.SFBridgeManager;

/**
 * 各个tab栏对应fragment
 * 
 *
 */
@Instrumented
public class BaseTabFragment extends Fragment {

	protected final String TAG = getClass().getName();
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// enterMethod and exitMethod are paired around the super call so the trace covers it.
		TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		super.onCreate(savedInstanceState);
		L.log(TAG, "onCreate");
		TraceMachine.exitMethod();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.log(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Undoes the register in onViewCreated, so the fragment stays registered only while its
		// view exists.
		SFBridgeManager.unregister(this);
		L.log(TAG, "onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		L.log(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		L.log(TAG, "onResume");
	}

	@Override
	public void onStart() {
		// The start is reported before super.onStart, and onStop reports the stop the same way.
		ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
		super.onStart();
		L.log(TAG, "onStart");
	}

	@Override
	public void onStop() {
		ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
		super.onStop();
		L.log(TAG, "onStop");
	}

	@Override
	public void onViewCreated(View view,@Nullable Bundle savedInstanceState ) {
		super.onViewCreated(view, savedInstanceState);
		SFBridgeManager.register(this);
		L.log(TAG, "onViewCreated");
	}
}
