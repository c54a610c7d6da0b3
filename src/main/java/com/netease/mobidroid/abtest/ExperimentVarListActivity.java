/*
 * Lists experiment variables while the tracker's VTrack reports connected. onCreate places
 * ExperimentVarListFragment under a tag and wires the close button. onResume registers a local
 * broadcast receiver for the close and version-changed actions and finishes at once if VTrack is
 * missing or disconnected; onPause unregisters the receiver. A close broadcast finishes the
 * activity, and a version-changed broadcast finds the fragment by tag and redraws its rows.
 */
package com.netease.mobidroid.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.R;
import com.netease.mobidroid.visualization.VTrack;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Instrumented
public class ExperimentVarListActivity extends AppCompatActivity {

    private CloseListener closeListener;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExperimentVarListActivity.class);
        // NEW_TASK lets this start from a context that is not an activity; NO_ANIMATION, together
        // with the zero transition in onPause, suppresses the open and close animations.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_var_list);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag must match the lookup in CloseListener; otherwise version-changed broadcasts
        // find no fragment to refresh.
        fragmentTransaction.replace(R.id.fragment_container, ExperimentVarListFragment.newInstance(), "ExperimentVarListFragment");
        fragmentTransaction.commit();
        // Created once here, then registered on each resume and unregistered on each pause.
        closeListener = new CloseListener();

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TraceMachine.exitMethod();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero enter and exit animations make the activity leave without a transition.
        overridePendingTransition(0, 0);
        // Pairs with the registration in onResume, so no broadcasts reach a paused activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.netease.mobidroid.Constants.DA_CLOSE_ACTION");
        intentFilter.addAction("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeListener, intentFilter);

        VTrack trackObject = DATracker.getTrackerIfEnabled().getVTrack();
        // Checked on every resume, so coming back after the connection has ended closes the list.
        if (null == trackObject || !trackObject.isConnected()) {
            finish();
        }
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

    private class CloseListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.mobidroid.Constants.DA_CLOSE_ACTION".equalsIgnoreCase(intent.getAction())) {
                finish();
            }

            if ("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED".equalsIgnoreCase(intent.getAction())) {
                // Redraws the rows so the highlight follows DAConfig's current variable; the null
                // check covers a fragment that is not yet attached under this tag.
                ExperimentVarListFragment vf = (ExperimentVarListFragment)getSupportFragmentManager().findFragmentByTag("ExperimentVarListFragment");
                if (vf != null) {
                    vf.refresh();
                }
            }
        }
    }
}
