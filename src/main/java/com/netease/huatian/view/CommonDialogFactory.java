/*
 * Builds shared dialogs for an activity. The one factory method first checks that the activity can
 * still host a window. It then shows a two-button CustomDialog whose right button opens
 * CreditFragment inside a BaseFragmentActivity through SingleFragmentHelper. It returns the shown
 * dialog, or null when the activity is unusable.
 */
package com.netease.huatian.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.module.profile.credit.CreditFragment;

public class CommonDialogFactory {
    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on isFinishing
     * alone. Showing a dialog on an activity whose window is gone can throw.
     */
    private static boolean isActivityValid(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed() && !activity.isFinishing();
        }

        return !activity.isFinishing();
    }

    /**
     * upgrade credit dialog
     */
    public static Dialog showUpgradeCreditDialog(final Activity activity, String content) {
        // Callers must handle a null return when the activity is finishing or destroyed.
        if (!isActivityValid(activity)) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMessage(content);
        dialog.setLeftButton(R.string.negative_button, null);
        dialog.setRightButton(R.string.upgrade_credit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent is built with the application context but started from the
                        // activity, so no new-task flag is needed.
                        Intent intent = SingleFragmentHelper.createIntentByName(
                                activity.getApplicationContext(), CreditFragment.class.getName(),
                                "CreditFragment", null, null, BaseFragmentActivity.class);
                        activity.startActivity(intent);
                    }
                });
        dialog.show();
        return dialog;
    }

}
