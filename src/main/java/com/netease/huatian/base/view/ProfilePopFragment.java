/*
 * Hosts the profile pop-up dialog built by ProfilePopUpDialog inside a DialogFragment, so the
 * dialog follows the fragment lifecycle. Creating the dialog records registration-entry statistics
 * and passes the Intent from the arguments through a listener. Each resume asks for location when
 * it is enabled and permitted, and start and stop are reported to the application state monitor.
 */
package com.netease.huatian.base.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.publish.location.LocationCheckPermission;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;

@Instrumented
public class ProfilePopFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleStatics.reportUserEvent(getContext(), "register", "profile");
        SendStatistic.reportEvent("register_enter", "user_register", new ResponseElkBean());
        // The arguments must hold a Parcelable under "intent". With no arguments set, this call
        // throws.
        final Intent intent = getArguments().getParcelable("intent");
        final ProfilePopUpDialog.IntentArgumentsListener listener = new ProfilePopUpDialog.IntentArgumentsListener(){

            @Override
            public Intent getIntent() {
                return intent;
            }

        };
        // The cast relies on ProfilePopUpDialog returning a CustomDialog. If the dialog has a
        // window, it is then centered horizontally.
        final CustomDialog dialog = (CustomDialog) new ProfilePopUpDialog(getContext(), listener).getDialog();
        Window window = dialog.getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(params);
        }
        return dialog;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a location setting enabled or permission granted while the
        // fragment was paused is picked up on the next resume. Otherwise it only logs.
        if (ProfileDataApi.isLocationEnabled(getActivity()) && LocationCheckPermission.hasLocationPermissions()) {
            LocationUtils.requestLocationWithPermission();
        } else {
            L.info("ProfilePopFragment", "onResume location permission is disallowed");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
