package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.netease.huatian.R;
import com.netease.huatian.view.CustomDialog;

/**
 * Tells the user about the coins of today's sign-in, with the text the server sent.
 */
public class GetCoinDialogCommand implements IMainActivityCommand {

    private final String coinDesc;

    public GetCoinDialogCommand(String coinDesc) {
        this.coinDesc = coinDesc;
    }

    @Override
    public void execute(@NonNull final Activity activity, @NonNull final Callback callback) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(coinDesc);
        dialog.setRightButton(R.string.i_know, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onFinished(activity, true);
            }
        });
        dialog.show();
    }
}
