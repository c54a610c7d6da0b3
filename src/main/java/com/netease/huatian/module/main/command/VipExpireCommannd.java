/*
 * Shows a dialog about an expired VIP membership, with a renew button and a close icon sharing one
 * click listener. Renew opens the buy-VIP route and then closes the dialog. Close only dismisses
 * the dialog while the activity is not finishing. On dismissal it stores a per-user
 * "has_show_expire_dialog" flag and reports "shown" to the queue.
 */
package com.netease.huatian.module.main.command;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.view.HTCustomDialog;

import org.jetbrains.annotations.NotNull;

public class VipExpireCommannd implements IMainActivityCommand {
    @Override
    public void execute(@NotNull final Activity activity, @NotNull final Callback callback) {
        final View view = View.inflate(activity, R.layout.view_vip_expire_dialog, null);
        final Dialog dialog = new HTCustomDialog(activity);
        dialog.setContentView(view);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_renew_vip) {
                    Router.build(UriUtils.buildJiaoyouUri("pay/buyVip")).navigate(activity);
                    dialog.dismiss();
                } else if (id == R.id.iv_close) {
                    // The close icon does nothing once the activity is finishing; in that case the
                    // dialog is not dismissed from here.
                    if (!activity.isFinishing())
                        dialog.dismiss();
                }
            }
        };
        view.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_renew_vip).setOnClickListener(clickListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
                // The key is suffixed with the user id, so each user gets a separate flag. When no
                // page info is cached, no flag is written, but the queue is still released.
                if (userPageInfo != null)
                    PrefHelper.putBoolean3("has_show_expire_dialog" + userPageInfo.userId, true);
                callback.onFinished(activity, true);
            }
        });
        dialog.show();
    }
}
