/*
 * Shows a dialog that cannot be cancelled, with one confirm button, over FloatLifecycle's top
 * activity. Both of its exits, confirm and back, log out and reopen LoginFragment.
 * showTokenExpireDialog is private, so showTokenExpireDialogForFloatActivity is the only entry
 * point, and it does the work on the UI thread. Static dialogActivity and tokenExpireDialog are
 * shared across calls. The dialog is skipped for the same activity as last time, for an activity
 * started with LoginFragment, for the two welcome activities, and while an earlier dialog is still
 * showing.
 */
package com.netease.huatian.common.http.interceptorhandle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.module.welcome.NGPushWelcomeActivity;
import com.netease.huatian.module.welcome.WelcomeActivity;
import com.netease.huatian.utils.AccountUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.music.ifloat.FloatLifecycle;

import java.util.List;

public class TokenExpireUtils {
    /**
     * Nothing in this class ever clears this field. Once an activity is recorded, later requests
     * for it return at the first check until another activity replaces it.
     */
    private static Activity dialogActivity;
    private static CustomDialog tokenExpireDialog;

    private static void showTokenExpireDialog(final Activity activity, final String dialogMassage) {
        String name = activity.getClass().getName();
        String beforeStr = dialogActivity + "";
        L.info("TokenExpireUtils", "zoe act" + name + "beforeact" + beforeStr);
        if (dialogActivity != null && dialogActivity == activity) {
            return;
        }
        dialogActivity = activity;

        if (SingleFragmentHelper.isStartedWithFragment(activity, LoginFragment.class)) {
            return;
        }
        // The class must match exactly, so subclasses of these welcome activities still get the
        // dialog.
        if (activity.getClass() == WelcomeActivity.class || activity.getClass() == NGPushWelcomeActivity.class) {
            return;
        }

        if (tokenExpireDialog != null && tokenExpireDialog.isShowing()) {
            return;
        }

        // Back still logs out even though setCancelable(false) is applied below, because this
        // override calls logoutToLogin after super.
        tokenExpireDialog = new CustomDialog(activity) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                logoutToLogin(activity);
            }
        };
        // A null or empty message falls back to token_expire_tips.
        if (TextUtils.isEmpty(dialogMassage)) {
            tokenExpireDialog.setMessageRes(R.string.token_expire_tips);
        } else {
            tokenExpireDialog.setMessage(dialogMassage);
        }

        tokenExpireDialog.setCanceledOnTouchOutside(false);
        tokenExpireDialog.setCancelable(false);
        tokenExpireDialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutToLogin(activity);
            }
        });
        tokenExpireDialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
        if (!activity.isFinishing()) {
            tokenExpireDialog.show();
        }
    }

    /**
     * Starts AccountUtils.logout. When the callback fires, it broadcasts finish_main_activity,
     * dismisses any progress dialog, opens LoginFragment in BaseFragmentActivity with CLEAR_TOP
     * and finishes the activity.
     */
    private static void logoutToLogin(final Activity activity) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity);
        progressDialog.setMessage(R.string.logout_msg);

        // the progress is only shown when the login fragment is the first fragment
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // Only the fragment at index 0 is compared. An empty fragment list or a non-login
            // first fragment leaves the progress dialog hidden.
            for (int i = 0; i < fragments.size(); i++) {
                if (i == 0
                        && fragments.get(i).getClass().getName()
                                .equals(LoginFragment.class.getName())) {
                    progressDialog.show();
                    break;
                }
            }
        }
        AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {

            @Override
            public void onLogoutFinished() {
                Intent myIntent = new Intent();
                myIntent.setAction("com.netease.huatian.action.finish_main_activity");
                activity.sendBroadcast(myIntent);
                // The progress dialog may never have been shown, so it is dismissed only if
                // visible.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                Intent intent = SingleFragmentHelper.createIntentByName(activity, LoginFragment.class.getName(), "LoginFragment", null, null, BaseFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }

        });
    }

    /**
     * dialogMassage is passed through unchanged. The early null check avoids posting a runnable
     * when there is no top activity, and the activity is read again inside the runnable.
     */
    public static void showTokenExpireDialogForFloatActivity(final String dialogMassage) {
        if (FloatLifecycle.getTopActivity() == null) {
            return;
        }

        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = FloatLifecycle.getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        showTokenExpireDialog(activity, dialogMassage);
                    }
                } catch (Exception e) {
                    // Exceptions are logged under CloseUtil's class and are not rethrown.
                    L.error(CloseUtil.class, "", e);
                }

            }
        });
    }

    /**
     * Returns true only for 707.
     */
    public static boolean isTokenExpireCode(int i) {
        return i == 707;
    }
}
