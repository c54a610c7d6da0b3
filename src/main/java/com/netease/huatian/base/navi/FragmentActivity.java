/*
 * Base support FragmentActivity that adds back-press routing, callback-based activity results and
 * single-fragment hosting. On create it can attach the content fragment described by the launching
 * intent and keeps it weakly. Results go first to the lazily created ActivityResultDelegate, then
 * to the normal path and the content fragment. Back presses go to the fragments, then to the
 * ActivityHelper, and only then to the default handling. Start and stop are reported to the
 * application state monitor, and onCreate runs inside a trace section.
 */
package com.netease.huatian.base.navi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.widget.ActivityHelper;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class FragmentActivity extends android.support.v4.app.FragmentActivity implements ActivityHelper.ActivityHelperDelegate {

    private ActivityHelper mActivityHelper;
    private ActivityResultDelegate mResultDelegate;
    private WeakReference<Fragment> mContentFragment;

    /**
     * Created on first launch with a callback; onActivityResult treats a null delegate as having
     * nothing pending.
     */
    private ActivityResultDelegate getResultDelegate() {
        if (mResultDelegate == null) {
            mResultDelegate = new ActivityResultDelegate();
        }
        return mResultDelegate;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled;
        // Touch dispatch that throws IllegalArgumentException or IllegalStateException is
        // swallowed and reported as unhandled, so the event is dropped and the activity does not
        // crash.
        try {
            handled = super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalStateException e) {
            return false;
        }
        return handled;
    }

    @Override
    public ActivityHelper getActivityHelper() {
        if (this.mActivityHelper == null) {
            this.mActivityHelper = new ActivityHelper();
        }
        return this.mActivityHelper;
    }

    // 拦截返回键
    protected boolean isBackPressIntercept() {
        // Fragments are asked from last to first, so the most recently added one gets the first
        // chance; handleList keeps a fragment listed twice from being asked twice.
        List<Object> handleList = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof OnBackPressedListener
                        && !handleList.contains(fragment)) {
                    handleList.add(fragment);
                    if (((OnBackPressedListener) fragment).onBackPressed()) { // 向下传递，一个成功返回，结束
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that matches a code this delegate issued stops here, so neither super nor the
        // content fragment sees it.
        if (mResultDelegate != null && mResultDelegate.handleResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // The content fragment is told of the result directly as well, because results of launches
        // made from the activity do not reach a fragment by default.
        if (mContentFragment != null && mContentFragment.get() != null) { // 如果SingleFragmentActivity main fragment
            mContentFragment.get().onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Fragment listeners come before the ActivityHelper, and the default back behaviour runs
        // only when neither claims the press.
        if (isBackPressIntercept()) {
            return;
        }

        if (mActivityHelper != null && mActivityHelper.dispatchBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter call must be matched by exitMethod at the end of the method, so any early
        // return added here would leave the trace section open.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        if (ensureFragment()) {
            // attach returns null when the intent carries no fragment bundle, so the weak
            // reference may hold null.
            mContentFragment = new WeakReference<>(SingleFragmentHelper.attach(this));
        }
        TraceMachine.exitMethod();
    }

    public void startActivityForResult(Intent intent, ResultAction pendingResult) {
        getResultDelegate().startActivity(this, intent, pendingResult);
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, ResultAction pendingResult) {
        getResultDelegate().startFromFragment(fragment, intent, pendingResult);
    }

    /**
     * Hook: returning false skips attaching an intent-described fragment in onCreate.
     */
    protected boolean ensureFragment(){
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both lifecycle reports pass the concrete class name, so each subclass is reported on its
        // own.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
