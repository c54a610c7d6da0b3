/*
 * Debug screen with two checkboxes that mirror boolean flags in a separate preferences file, one
 * for a debug IP and one for logging. onViewCreated binds the views, reads the stored flags into
 * the checkboxes, and then registers the listeners. A click writes the checkbox's new state and
 * shuts the app down. A preference change listener keeps the checkboxes in step with later writes.
 */
package com.netease.huatian.module.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;

public class DebugFragment extends BaseFragment{
    private final String TAG = this.getClass().getName();
    public static final String DEBUG_SP_NAME = "debug_sp_name";
    public static final String DEBUG_IP = "debug_ip";
    public static final String DEBUG_LOG = "debug_log";
    private CheckBox mDebugIp;
    private CheckBox mDebugLog;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.debug_tool_fragment,null);
    }

    @Override
    public void initViews(View rootView) {
        mDebugIp = ((CheckBox) rootView.findViewById(R.id.checkbox_debug_ip));
        mDebugLog = ((CheckBox) rootView.findViewById(R.id.checkbox_debug_log));

        // This must follow the two lookups above, because updateView writes into both checkboxes.
        initViewState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        registerListener();
    }

    private void initViewState(){
        SharedPreferences debugSp = PrefHelper.getSharedPrefs(DEBUG_SP_NAME);
        updateView(debugSp);
    }

    private void updateView(SharedPreferences sp){
        updateDebugIp(sp);
        updateDebugLog(sp);
    }

    private void updateDebugLog(SharedPreferences sp){
        // A missing key reads as false, so logging is off when nothing has been stored. L is
        // switched to match the stored value as well as the checkbox.
        boolean isLog = sp.getBoolean(DEBUG_LOG, false);
        mDebugLog.setChecked(isLog);
        L.setEnabled(isLog);
    }

    private void updateDebugIp(SharedPreferences sp){
        boolean isDebugIp = sp.getBoolean(DEBUG_IP, false);
        mDebugIp.setChecked(isDebugIp);
    }

    private void registerListener(){
        mDebugIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the CheckBox has already toggled, so isChecked gives
                // the new value that is stored.
                PrefHelper.putBoolean(DEBUG_SP_NAME, DEBUG_IP, mDebugIp.isChecked());
                killApp();
            }
        });
        mDebugLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefHelper.putBoolean(DEBUG_SP_NAME, DEBUG_LOG, mDebugLog.isChecked());
                killApp();
            }
        });
        PrefHelper.getSharedPrefs(DEBUG_SP_NAME).registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the two known keys are handled; any other key in this file is just logged.
                L.info(TAG, "method->onSharedPreferenceChanged,params-> key: " + key);
                if(DEBUG_IP.equals(key)){
                    updateDebugIp(sharedPreferences);
                }else if(DEBUG_LOG.equals(key)){
                    updateDebugLog(sharedPreferences);
                }
            }
        });
    }

    private void killApp(){
        // The activity is captured before finishAll, and each use is null-checked because
        // getActivity returns null once the fragment is detached.
        Activity activity =  getActivity();
        if (activity != null) {
            activity.finish();
        }
        DebugActivityManager.getInstance().finishAll();
        if (activity != null) {
            ActivityManager activityMan = (ActivityManager)(activity.getSystemService( Context.ACTIVITY_SERVICE ));
            // Asks the system to kill background processes of this app's own package after all
            // tracked activities are finished.
            activityMan.killBackgroundProcesses(activity.getPackageName());
        }
    }
}
