/*
 * Builds the alert dialogs for the visual-tracking connection flow: connection failed, disconnect
 * confirmation, version switched, and a permission prompt to let the app display over other apps.
 * Each dialog is an untitled AlertDialog.Builder on the given Activity. Three of the four skip
 * show() when the activity is finishing or destroyed. isDestroyed needs API 17, which matches the
 * TargetApi annotation. Two button handlers call back into DATracker.getTrackerIfEnabled(): one
 * closes the VTrack connection and the other starts visual debug.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RestrictTo;

import com.netease.mobidroid.visualization.VTrack;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Dialogs
{
    /**
     * Label from the manifest, loaded through the package manager. It fills the %s in the
     * permission prompt.
     */
    private static String getAppName(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    public static void showConnectionFailedDialog(final Activity activity)
    {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(null).setMessage("连接失败，请尝试重新连接").setPositiveButton("知道了", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create();
        // The dialog is built first and shown only while the activity is alive. Showing on a
        // finishing or destroyed activity would fail to attach a window.
        if (!activity.isDestroyed() && !activity.isFinishing())
        {
            dialog.show();
        }
    }

    public static void showDisconnectDialog(final Activity activity)
    {
        DialogInterface.OnClickListener disconnectListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The activity is finished and VTrack closed only while VTrack reports a
                // connection. Otherwise the tap just dismisses the dialog.
                final VTrack vTrack = DATracker.getTrackerIfEnabled().getVTrack();
                if (vTrack != null && vTrack.isConnected())
                {
                    activity.finish();
                    vTrack.close();
                }

            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        // Positive button disconnects; negative button only dismisses.
        new AlertDialog.Builder(activity).setTitle(null).setMessage("您确定要断开连接吗？").setPositiveButton("断开", disconnectListener)
                .setNegativeButton("取消", cancelListener).create().show();
    }

    public static void showVersionSwitchedDialog(final Activity activity, JSONObject version)
    {
        // JSONObject.opt returns null for a missing "name", and string concatenation then shows
        // the text "null" inside the quotes.
        String msg = "当前版本已经切换到\n" + "\"" + version.opt("name") + "\"";
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(null).setMessage(msg)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();

        if (!activity.isFinishing() && !activity.isDestroyed())
        {
            dialog.show();
        }
    }

    public static void showPermissionDialog(final Activity activity)
    {
        String msg = String.format("打开“权限授予”来允许“%s”在您手机上其他应用显示", getAppName(activity));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(null).setMessage(msg)
                .setPositiveButton("设置", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The positive "settings" button dismisses the prompt and asks the tracker
                        // to start visual debug. The negative button only dismisses.
                        DATracker.getTrackerIfEnabled().startVisualDebug();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();
        if (!activity.isDestroyed() && !activity.isFinishing())
        {
            dialog.show();
        }
    }
}
