/*
 * Turns Android runtime permissions into user-facing prompts: per-permission title and description
 * text, a floating explanation shown through the PermissionExplainToast singleton, and a
 * two-button dialog that sends the user to the app's system settings page. showPermissionDialog
 * builds that dialog and registers application-wide activity lifecycle callbacks. When the host
 * activity resumes, for example on returning from settings, the callbacks re-check the permission
 * and report the result through the caller's action. The lifecycleCallbacks field is the state
 * shared between the dialog's dismiss listener and the callbacks, so whichever of the two fires
 * first can unregister them.
 */
package com.netease.huatian.rom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.rom.Rom;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.publish.PhotoHelper;

public class PermissionManager {

    /**
     * Holds the callbacks registered by the latest showPermissionDialog call on this instance, so
     * that dismissing the dialog or destroying its activity can unregister them; it is null when
     * nothing is registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Picks a title string resource by permission; both location permissions share one title, and
     * any permission not listed returns the empty string.
     */
    public static String getPermissionTitle(String permissionName) {
        String hintTxt = "";
        switch (permissionName) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                hintTxt = ResUtil.getString(R.string.get_location_permission);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                hintTxt = ResUtil.getString(R.string.get_phone_state_permission);
                break;
            case Manifest.permission.CAMERA:
                hintTxt = ResUtil.getString(R.string.get_camera_permission);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                hintTxt = ResUtil.getString(R.string.get_storage_permission);
                break;
            case Manifest.permission.RECORD_AUDIO:
                hintTxt = ResUtil.getString(R.string.get_audio_permission);
                break;
            default:
                break;
        }
        return hintTxt;
    }

    /**
     * Looks up a per-permission phrase and inserts it into the get_phone_permission format; for
     * CAMERA the phone_camera_permission text fills that format's placeholder.
     */
    public static String getPermissionDescription(String permissionName) {
        String hintTxt = "";
        String permissionHintTxt = "";
        switch (permissionName) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permissionHintTxt = ResUtil.getString(R.string.phone_location_permission);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionHintTxt = ResUtil.getString(R.string.phone_state_permission);
                break;
            case Manifest.permission.CAMERA:
                permissionHintTxt = ResUtil.getString(R.string.phone_camera_permission);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionHintTxt = ResUtil.getString(R.string.phone_storage_permission);
                break;
            case Manifest.permission.RECORD_AUDIO:
                permissionHintTxt = ResUtil.getString(R.string.phone_audio_permission);
                break;
            default:
                break;
        }
        // An unlisted permission leaves the phrase empty, so the method returns "" rather than a
        // format string with a blank slot.
        if (!TextUtils.isEmpty(permissionHintTxt)) {
            hintTxt = String.format(ResUtil.getString(R.string.get_phone_permission), permissionHintTxt);
        }

        return hintTxt;
    }

    public static void dismissExplainToast() {
        PermissionExplainToast.getInstance().dismiss();
    }

    /**
     * Builds the description and title from the two lookups above and hands them to the shared
     * explanation toast; PermissionUtil calls this for the first requested permission once a
     * request has been pending for a while.
     */
    public static void showExplainToast(FragmentActivity activity, String permissionName) {
        String hintText = getPermissionDescription(permissionName);
        String hintTitle = getPermissionTitle(permissionName);

        PermissionExplainToast.getInstance().show(activity, hintTitle, hintText);
    }

    /**
     * Delegates to Rom's shared instance with no checks or fallback here.
     */
    public void openRomPermissionSettings(Activity activity) {
        Rom.getInstance().openPermissionSettings(activity);
    }

    /**
     * Shows the settings dialog with the per-permission message (null title); action later
     * receives false on cancel or true once the permission is found granted on resume.
     */
    public void requestPermission(Activity activity, @NonNull String permissionName, Action.Action0<Boolean> action) {
        showPermissionDialog(activity, permissionName, null, action);
    }

    public void showPermissionDialog(final Activity activity, @NonNull final String permissionName, @Nullable String title, final Action.Action0<Boolean> action) {
        // With no usable activity the dialog cannot be shown, so the caller is told false at once
        // and nothing is registered.
        if (activity == null || activity.isFinishing()) {
            if (action != null) {
                action.invoke(false);
            }
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.phone_two_button_dialog, null);
        // A caller-supplied title switches to a generic message, so the per-permission hint below
        // is used only when title is null.
        if (title != null) {
            TextView textTitle = view.findViewById(R.id.title);
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
            TextView tipTxt = view.findViewById(R.id.message);
            tipTxt.setText(R.string.get_normal_permission_hint);
        } else {
            String hintTxt = "";
            switch (permissionName) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    hintTxt = ResUtil.getString(R.string.get_location_permission_hint);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    hintTxt = ResUtil.getString(R.string.get_phone_state_permission_hint);
                    break;
                case Manifest.permission.CAMERA:
                    hintTxt = ResUtil.getString(R.string.get_camera_permission_hint);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    hintTxt = ResUtil.getString(R.string.get_storage_permission_hint);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    hintTxt = ResUtil.getString(R.string.get_audio_permission_hint);
                    break;
                // An unlisted permission leaves the message view with empty text.
                default:
                    break;
            }
            TextView msgView = view.findViewById(R.id.message);
            msgView.setText(hintTxt);
        }
        TextView btnAllow = view.findViewById(R.id.positive_button);
        btnAllow.setText(R.string.go_setting);
        TextView btnNot = view.findViewById(R.id.negative_button);
        btnNot.setText(R.string.cancel);

        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after this click; the result arrives only through
                // onActivityResumed once the user comes back from settings.
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + AppUtil.getApplication().getPackageName()));
                    activity.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    L.error(e);
                }
            }
        });

        // Cancel is the only way to get false from a shown dialog, since back presses and outside
        // touches are disabled below.
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (action != null) {
                    action.invoke(false);
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // With both cancel routes off, the dialog closes only through the cancel button or a
        // granted permission on resume, so each of those paths invokes action first.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Every dismissal, from either button path, unregisters the lifecycle callbacks and clears
        // the field so they no longer watch activity resumes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (lifecycleCallbacks != null) {
                    AppUtil.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    lifecycleCallbacks = null;
                }
            }
        });
        dialog.show();

        // Registered for the whole application, so each callback compares the incoming activity
        // with the one that owns the dialog before acting.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            // 从设置页返回后检查权限是否已开启
            @Override
            public void onActivityResumed(Activity targetActivity) {
                if (activity == targetActivity) {
                    // Once the dialog is gone, the result has already been delivered, so later
                    // resumes must not invoke action again.
                    if (dialog.isShowing()) {
                        boolean hasPermission;
                        // Camera and audio go through their own helpers instead of a plain
                        // permission check; every other permission, including location, uses
                        // PermissionUtil.hasPermission.
                        switch (permissionName) {
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                hasPermission = PermissionUtil.hasPermission(permissionName);
                                break;
                            case Manifest.permission.CAMERA:
                                hasPermission = PhotoHelper.checkCameraPermission();
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                hasPermission = AudioPermissionUtils.checkMicrophoneAvailable();
                                break;
                            default:
                                hasPermission = PermissionUtil.hasPermission(permissionName);
                                break;
                        }

                        // A still-missing permission leaves the dialog open and reports nothing,
                        // so the user can return to settings or cancel.
                        if (hasPermission) {
                            if (action != null) {
                                action.invoke(true);
                            }
                            dialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity targetActivity) {
                // Unregisters the callbacks if the owning activity is destroyed while the dialog
                // is still up, so the application no longer holds them or the activity they
                // reference.
                if (activity == targetActivity) {
                    if (lifecycleCallbacks != null) {
                        AppUtil.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                        lifecycleCallbacks = null;
                    }
                }
            }
        };
        // Registration happens after show(), so the callbacks start watching only once the dialog
        // is on screen.
        AppUtil.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

}
