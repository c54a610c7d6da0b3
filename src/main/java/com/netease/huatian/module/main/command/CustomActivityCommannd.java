package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.netease.huatian.jsonbean.JSONActivityObject;
import com.netease.huatian.module.index.CustomActivitiesDialog;

/**
 * Shows a promotion from the home page's activity list through CustomActivitiesDialog. The queue
 * goes on once the dialog is dismissed, or at once when the promotion is not to be shown or its
 * image is still loading (the dialog then shows itself when the image is in).
 */
public class CustomActivityCommannd implements IMainActivityCommand {

    private final JSONActivityObject.Activity activity;

    public CustomActivityCommannd(JSONActivityObject.Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute(@NonNull final Activity hostActivity, @NonNull final Callback callback) {
        CustomActivitiesDialog.tryShow(hostActivity, activity, new CustomActivitiesDialog.OnLoadedListener() {
            private boolean finished;

            @Override
            public void onLoaded(CustomActivitiesDialog dialog) {
                // Only the first answer counts: null (nothing to wait for) or the shown dialog.
                if (finished) {
                    return;
                }
                finished = true;
                if (dialog == null) {
                    callback.onFinished(hostActivity, false);
                    return;
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        callback.onFinished(hostActivity, true);
                    }
                });
            }
        });
    }
}
