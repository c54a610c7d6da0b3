/*
 * Shows DAConfig's variable list in a RecyclerView, with a disconnect button. Views are wired in
 * onViewCreated after onCreateView inflates the layout. Tapping the button opens the disconnect
 * dialog, and tapping a row finishes the host activity and passes that row's JSON to
 * VTrack.sendEdit. refresh, called by the host activity on a version change, rebinds all rows so
 * the highlight follows the current variable.
 */
package com.netease.mobidroid.abtest;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.Dialogs;
import com.netease.mobidroid.R;
import com.netease.mobidroid.visualization.VTrack;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Instrumented
public class ExperimentVarListFragment extends Fragment implements View.OnClickListener,
        VariableListItemAdapter.OnItemClicked {


    private RecyclerView recyclerView;
    private VariableListItemAdapter adapter;

    private void showDialog() {
        Dialogs.showDisconnectDialog(getActivity());
    }

    public static ExperimentVarListFragment newInstance() {
        return new ExperimentVarListFragment();
    }

    private void setupButtons(View root) {
        root.findViewById(R.id.disconnect_button).setOnClickListener(this);
    }

    private void setupRecyclerView(View root) {
        recyclerView = (RecyclerView)root.findViewById(R.id.var_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that adapter changes never alter the list's own size, so it can skip measuring
        // itself again.
        recyclerView.setHasFixedSize(true);
        DAConfig config = DAConfig.getInstance();
        // The adapter keeps the array returned by getVariableList at this moment; refresh rebinds
        // from that same array and does not fetch the list again.
        adapter = new VariableListItemAdapter(this.getActivity(), config.getVariableList(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the disconnect button is registered with this listener, so clicks from any other id
        // are ignored.
        if (v.getId() == R.id.disconnect_button) {
            showDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null);
        View root = inflater.inflate(R.layout.fragment_var_list, container, false);
        TraceMachine.exitMethod();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        setupButtons(root);
        setupRecyclerView(root);
    }

    @Override
    public void onVariableItemClicked(JSONObject variable) {
        // The VTrack can be null (checked below); the host activity is finished whether or not the
        // edit is sent.
        DATracker tracker = DATracker.getTrackerIfEnabled();
        VTrack trackObject = tracker.getVTrack();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }

        if (trackObject != null) {
            trackObject.sendEdit(variable);
        }
    }

    /**
     * Requires onViewCreated to have run, since adapter is assigned only in setupRecyclerView.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }

}
