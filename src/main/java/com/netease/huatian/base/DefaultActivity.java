/*
 * Activity that applies the default status bar styling and, on a fresh start, places the launcher
 * fragment from the router's ILauncherService directly in the content view. Its create, start and
 * stop callbacks are reported to the monitoring agent.
 */
package com.netease.huatian.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.service.ILauncherService;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

@Instrumented
public class DefaultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Pairs with exitMethod at the end of the method, bracketing the whole creation for
        // tracing.
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        StatusBarCompat.applyDefault(this);
        ILauncherService service = Router.getService(ILauncherService.class);
        // When there is saved state, the fragment manager restores the fragment that was already
        // added, so adding it again would duplicate it; a missing service or fragment leaves the
        // content empty.
        if (service != null && savedInstanceState == null) {
            Fragment launcherFragment = service.getLauncherFragment();
            if (launcherFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, launcherFragment);
                // Allowing state loss avoids the IllegalStateException that a plain commit throws
                // once the state has been saved.
                transaction.commitAllowingStateLoss();
            }
        }
        TraceMachine.exitMethod();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }
}
