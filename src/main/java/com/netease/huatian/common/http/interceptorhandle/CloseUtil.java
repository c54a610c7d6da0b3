/*
 * Shows a two-button modal dialog over an activity and routes each choice: the left button and the
 * back key log the user out and restart at LoginFragment, and the right button posts an
 * open-profile request on a worker thread. The static fields closeDialog, dialogShowing and
 * dialogActivity are shared by every call, and they stop a second dialog from being stacked for
 * the same activity. showCloseDialogForFloatActivity is the entry point for callers that hold no
 * activity: it takes FloatLifecycle's top activity and shows the dialog on the UI thread.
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
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.utils.AccountUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.music.ifloat.FloatLifecycle;

import java.util.ArrayList;
import java.util.List;

public class CloseUtil {
    /**
     * Last dialog built, kept so a later call can see whether it is still on screen.
     */
    private static CustomDialog closeDialog;
    /**
     * Set when a show is requested. Only the dialog's button and back handlers clear it, so it
     * stays set until the user responds.
     */
    private static boolean dialogShowing;
    private static Activity dialogActivity;

    public static void showCloseDialog(final Activity activity) {
        String name = activity.getClass().getName();
        boolean show = dialogShowing;
        String beforeStr = dialogActivity + "";
        L.info(CloseUtil.class, "zoe act" + name + "cshow" + show + "beforeact" + beforeStr);
        // A repeated request for the same activity while the flag is set returns with nothing
        // changed. A different activity passes this check and replaces dialogActivity.
        if (dialogShowing && dialogActivity != null && dialogActivity == activity) {
            return;
        }
        dialogActivity = activity;
        dialogShowing = true;
        // The flags above are already set at this point, so a later call for this same activity
        // also returns early at the first check.
        if (SingleFragmentHelper.isStartedWithFragment(activity, LoginFragment.class)) {
            return;
        }
        if (closeDialog != null && closeDialog.isShowing()) {
            return;
        }

        // The back key logs out like the left button, because touching outside the dialog does
        // nothing.
        closeDialog = new CustomDialog(activity) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                logoutToLogin(activity);
                dialogShowing = false;
            }
        };
        closeDialog.setMessageRes(R.string.close_dialog_title);
        closeDialog.setCanceledOnTouchOutside(false);
        closeDialog.setLeftButton(R.string.close_dialog_neg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnchorUtil.report(activity, "OPEN", AnchorUtil.confirmLabels[0]);
                logoutToLogin(activity);
                dialogShowing = false;
            }
        });
        closeDialog.setRightButton(R.string.close_dialog_pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // postFormLegacy returns the response body directly, so the request blocks.
                // ThreadHelp.execute runs it, and the flag reset, away from the click handler.
                ThreadHelp.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkOpenProfile(activity);
                        dialogShowing = false;
                        AnchorUtil.report(activity, "OPEN", AnchorUtil.confirmLabels[1]);
                    }
                });
            }
        });

        // Showing a dialog on a finishing activity can fail because its window may already be
        // gone, so the show is skipped.
        if (!activity.isFinishing()) {
            L.info(CloseUtil.class, "zoe cshow3" + dialogShowing);
            closeDialog.show();
        }
    }

    /**
     * Starts AccountUtils.logout. When the callback fires, it broadcasts the finish_main_activity
     * action, dismisses any progress dialog, opens LoginFragment in BaseFragmentActivity with
     * CLEAR_TOP and finishes the given activity.
     */
    private static void logoutToLogin(final Activity activity) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity);
        progressDialog.setMessage(R.string.logout_msg);

        // the progress is only shown when the login fragment is the first fragment
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // Only index 0 can match. With [LoginFragment, X] the progress dialog is shown, with
            // [X, LoginFragment] it is not, and an empty list shows nothing.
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
                // The progress dialog may never have been shown, so it is dismissed only if it is
                // visible.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Intent intent = SingleFragmentHelper.createIntentByName(activity, LoginFragment.class.getName(), "LoginFragment", null, null, BaseFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });

    }

    /**
     * Checks the top activity once before posting, then reads it again on the UI thread, because
     * the top activity can change or finish in between.
     */
    public static void showCloseDialogForFloatActivity() {
        if (FloatLifecycle.getTopActivity() == null) {
            return;
        }

        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = FloatLifecycle.getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        showCloseDialog(activity);
                    }
                } catch (Exception e) {
                    // Any exception thrown while building or showing the dialog is logged here, so
                    // it does not escape the posted runnable.
                    L.error(CloseUtil.class, "", e);
                }

            }
        });


    }

    /**
     * Sends the user id as access_token. A long toast appears only when the response is non-empty
     * and its code is not 1, and an empty response shows nothing.
     */
    public static void checkOpenProfile(Activity activity) {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("access_token", Utils.getUserId(activity)));
        String content = HttpUtils.postFormLegacy(activity, ApiUrls.OPEN_PROFILE_URL, parameters);
        if (!TextUtils.isEmpty(content)) {
            int code = Utils.getCodeFromMap(ResultParser.parseResponseToMap(content));
            if (code != 1) {
                CustomToast.postLongToast(activity, R.string.open_profile_failure);
            }
        }
    }

    public static boolean isCloseCode(int i) {
        return i == 900;
    }
}
