/*
 * Shows either the general or the forced upgrade dialog, depending on the upgrade type. Any other
 * type, or a helper that returns no dialog, finishes immediately with false, so the queue
 * continues without counting this step as shown.
 */
package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.netease.huatian.module.message.CheckStartUpInfoUtils;
import com.netease.huatian.module.update.CheckUpdateUtils;

public class UpgradeDialogCommand implements IMainActivityCommand {

    private CheckStartUpInfoUtils.UpgradeType upgradeType;

    public UpgradeDialogCommand(CheckStartUpInfoUtils.UpgradeType upgradeType) {
        this.upgradeType = upgradeType;
    }


    @Override
    public void execute(@NonNull final Activity activity, @NonNull final Callback callback) {
        Dialog dialog = null;
        if (upgradeType == CheckStartUpInfoUtils.UpgradeType.GENERAL) {
            dialog = CheckUpdateUtils.showUpgradeDialog(activity);
        } else if (upgradeType == CheckStartUpInfoUtils.UpgradeType.FORCE) {
            dialog = CheckUpdateUtils.showForceUpgradeDialog(activity);
        }
        // The callback is tied to the dialog's dismissal, so the queue stays paused while the
        // upgrade dialog is on screen.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onFinished(activity,true);
                }
            });
        }else {
            callback.onFinished(activity,false);
        }
    }
}
