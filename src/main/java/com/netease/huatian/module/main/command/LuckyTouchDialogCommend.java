/*
 * Runs a lucky-touch dialog as one step of the main-activity dialog queue. The constructor used
 * decides the variant: the count and showFirst constructor leaves bonusExample null and builds the
 * plain dialog, while the example constructor builds and shows the bonus dialog. Whichever dialog
 * is built, its dismissal reports "shown" so the queue moves on.
 */
package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.module.greet.LuckyTouchBonusDialog;
import com.netease.huatian.module.greet.LuckyTouchDialog;

public class LuckyTouchDialogCommend implements IMainActivityCommand {
    private int count;
    private boolean showFirst;
    private JSONLuckyTouchExample bonusExample;

    public LuckyTouchDialogCommend(int count, boolean showFirst) {
        this.count = count;
        this.showFirst = showFirst;
    }

    public LuckyTouchDialogCommend(JSONLuckyTouchExample bonusExample) {
        this.bonusExample = bonusExample;
    }

    @Override
    public void execute(@NonNull final Activity activity, @NonNull final Callback callback) {
        Dialog dialog;
        if (bonusExample == null) {
            dialog = new LuckyTouchDialog(activity, count, showFirst);
        }else {
            dialog = new LuckyTouchBonusDialog(activity,bonusExample);
            dialog.show();
        }
        // The queue waits for this dismissal before running its next command.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onFinished(activity,true);
            }
        });
    }
}
