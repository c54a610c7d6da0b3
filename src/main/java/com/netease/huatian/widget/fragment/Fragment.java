/*
 * Base support Fragment that forwards lifecycle callbacks to FragmentHelper's listeners and passes
 * visibility changes to a VisibleDelegate. It also reports onCreate, onStart and onStop to a
 * monitoring agent. Subclasses receive onFragmentViewCreated in place of the final onViewCreated.
 */
package com.netease.huatian.widget.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.huatian.common.utils.app.HTFragmentManager;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

@Instrumented
public class Fragment extends android.support.v4.app.Fragment implements VisibleDelegate.ILazyLoader {
    private FragmentHelper helper = new FragmentHelper();
    private VisibleDelegate visibleDelegate = new VisibleDelegate(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners see the result before the framework's own handling in super.
        helper.dispatchActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		helper.dispatchCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
        TraceMachine.exitMethod();
    }

    @Override
    public void onDestroy() {
        helper.dispatchDestroy(this);
        super.onDestroy();
        // Listeners are cleared only after both the dispatch and super, so every listener still
        // receives onDestroy.
        helper.clearListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delegate is released with each view, and onViewCreated resumes it for the next one.
        visibleDelegate.release();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // onHiddenChanged reports hidden=true, so the value is inverted into visible.
        visibleDelegate.setUserVisible(!isHidden);
    }

    @Override
    public void onPause() {
        helper.dispatchPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        helper.dispatchResume(this);
        super.onResume();
        // Runs after super.onResume, so it records the fragment only once it has resumed.
        HTFragmentManager.setFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        helper.dispatchSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
		helper.dispatchStart(this);
		super.onStart();
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
		helper.dispatchStop(this);
		super.onStop();
    }

    @CallSuper
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentViewCreated(view, savedInstanceState);
        visibleDelegate.onResume();
    }

    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the hint read back after super rather than the argument itself.
        visibleDelegate.setUserVisible(getUserVisibleHint());
    }

    @Override
    public void onLazyLoad() {

    }

}
