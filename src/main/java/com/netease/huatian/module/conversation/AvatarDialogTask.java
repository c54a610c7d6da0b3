/*
 * Runnable that shows a two-button dialog inviting the user to set a profile avatar. The right
 * button goes to AvatarUploadClickListener, which calls back into the fragment with the context
 * and target fragment stored here.
 */
package com.netease.huatian.module.conversation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.view.CustomDialog;

class AvatarDialogTask implements Runnable {
    final MessageFragment fragment;
    final Context context;
    final Fragment targetFragment;
    AvatarDialogTask(MessageFragment fragment,Context context, Fragment targetFragment){
        this.fragment = fragment;
        this.context = context;
        this.targetFragment = targetFragment;
    }

    @Override
    public void run() {
        try {
            CustomDialog dialog = new CustomDialog(context);

            dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
            dialog.setMessageRes(R.string.upload_avatar_dialog_msg);

            dialog.setRightButton(R.string.avatar_setting_fragment_title, new AvatarUploadClickListener(this));
            dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);

            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            L.printException(e);
            CustomToast.showThrottledLongToast(context, R.string.avatar_invalid_msg);
        }
    }
}
