/*
 * Dialog button handler for AvatarDialogTask that starts avatar setup on the fragment with the
 * context and target fragment the task captured.
 */
package com.netease.huatian.module.conversation;

import android.content.DialogInterface;

class AvatarUploadClickListener implements DialogInterface.OnClickListener {
    final AvatarDialogTask task;
    AvatarUploadClickListener(AvatarDialogTask task){
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.fragment.setProfileAvatar(task.context, task.targetFragment);
    }
}
