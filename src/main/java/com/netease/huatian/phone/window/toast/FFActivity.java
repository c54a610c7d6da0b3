/*
 * Hosts the overlay-permission round trip. On creation, on Android 6.0 (API 23) and later, it
 * opens the system screen where the user lets this package draw over other apps. When that screen
 * returns, it checks the permission again, reports the outcome to the static PermissionListener if
 * one is set, and finishes. The check calls Settings.canDrawOverlays by reflection through
 * SensitiveWrapper. onCreate, onStart and onStop also report to the MAM tracing and
 * application-state monitor.
 */
package com.netease.huatian.phone.window.toast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import java.lang.reflect.InvocationTargetException;

@Instrumented
public class FFActivity extends Activity {
    /**
     * Static, so it is shared by every instance and outlives each activity; while it is null,
     * results are not reported to anyone.
     */
    private static PermissionListener permissionListener;


    private boolean hasOverlayPermission(Context context) {
        try {
            // Looks up canDrawOverlays on Settings and invokes it with a null receiver, as a
            // static method, passing this context; the result is cast to Boolean.
            return (Boolean) SensitiveWrapper.invokeSensitive(Settings.class.getMethod("canDrawOverlays", Context.class), null,
                    new Object[]{context},
                    "com/netease/huatian/phone/window/toast/FFActivity.class:invokeCanDrawOverlays:(Landroid/content/Context;)Z");
        } catch (NoSuchMethodException e) {
            L.error(e);
        } catch (InvocationTargetException e) {
            L.error(e);
        } catch (IllegalAccessException e) {
            L.error(e);
        }
        // Reached only after one of the three reflection exceptions has been logged, so a failed
        // check counts as no permission.
        return false;
    }

    @TargetApi(23)
    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Request code 1 is never compared in onActivityResult, which treats any returning result
        // as the end of this request.
        startActivityForResult(intent, 1);
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (FFActivity.permissionListener != null) {
            // resultCode is ignored; the permission is checked again directly instead of reading
            // grant or deny from the settings screen's result.
            if (hasOverlayPermission(this)) {
                FFActivity.permissionListener.onPermissionGranted();
            } else {
                FFActivity.permissionListener.onPermissionDenied();
            }
        }
        // Finishes after every result, whether or not a listener was notified.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayPermission();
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
