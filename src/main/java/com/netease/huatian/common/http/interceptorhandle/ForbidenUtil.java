/*
 * Shows a dialog over an activity. Its title, message and left-button text come from static state
 * that setRejectType fills in beforehand. Every path ends in a logout that reopens LoginFragment,
 * and when rejectType is -1 the left button first posts an unforbid request with the user id from
 * setForbidenUserId, on a worker thread. Callers should therefore set the user id and reject type
 * before calling showForbidenDialog or showForbidenDialogForFloatActivity, because the dialog
 * reads whatever values are current. The static fields are shared by every call, and the flag plus
 * the stored activity block a repeated show for the same activity.
 */
package com.netease.huatian.common.http.interceptorhandle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.music.ifloat.FloatLifecycle;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ForbidenUtil {


    private final static String TAG = ForbidenUtil.class.getName();

    /**
     * Together with dialogActivity this suppresses a repeat dialog for the same activity.
     * logoutToLogin and the back handler reset it.
     */
    private static boolean forbidenDialogShowing;
    private static Activity dialogActivity;
    /**
     * Sent as the userId parameter of the unforbid request.
     */
    private static String forbidenUserId;
    /**
     * Starts at -1, which matches the initial texts below; those are the same three strings that
     * case -1 in setRejectType sets.
     */
    private static int rejectType = -1;
    private static int dialogTitleRes = R.string.reject_dialog_new_title;
    private static int dialogMsgRes = R.string.reject_dialog_new_msg;
    /**
     * When non-empty, this text replaces dialogMsgRes in the dialog.
     */
    private static String rejectMessage = "";
    private static int dialogNegRes = R.string.reject_dialog_new_neg;

    public static void showForbidenDialog(final Activity activity) {
        if (forbidenDialogShowing && dialogActivity != null && dialogActivity == activity) {
            return;
        }
        dialogActivity = activity;
        forbidenDialogShowing = true;

        CustomDialog dialog = new CustomDialog(activity) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                logoutToLogin(activity);
                forbidenDialogShowing = false;
            }
        };

        dialog.setDialogTitleRes(dialogTitleRes);
        // For example, setRejectType(0, "") shows reject_dialog_pro_msg, while setRejectType(0,
        // "text") shows "text" under the pro title.
        if (TextUtils.isEmpty(rejectMessage)) {
            dialog.setMessageRes(dialogMsgRes);
        } else {
            dialog.setMessage(rejectMessage);
        }

        dialog.setCanceledOnTouchOutside(false);
        // The right button always logs out, whatever rejectType is.
        dialog.setRightButton(R.string.logout_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutToLogin(activity);
            }
        });
        dialog.setLeftButton(dialogNegRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With type -1 the left button sends the unforbid request before logging out. Any
                // other type, including one the switch leaves unchanged, only logs out.
                if (rejectType == -1) {
                    unForbidThenLogout(activity);
                } else {
                    logoutToLogin(activity);
                }
            }
        });
        dialog.show();
    }

    /**
     * Here the progress dialog is always shown. The callback dismisses it only if
     * Utils.isActivityUnusable reports the activity as still usable.
     */
    private static void logoutToLogin(final Activity activity) {
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity);
        progressDialog.setMessage(R.string.logout_msg);
        progressDialog.show();

        AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {

            @Override
            public void onLogoutFinished() {
                if (!Utils.isActivityUnusable(activity)) {
                    progressDialog.dismiss();
                }
                Intent myIntent = new Intent();
                myIntent.setAction("com.netease.huatian.action.finish_main_activity");
                activity.sendBroadcast(myIntent);

                Intent intent = SingleFragmentHelper.createIntentByName(activity, LoginFragment.class.getName(), "LoginFragment", null, null, BaseFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                L.info(this, "zoe clear all");
                activity.startActivity(intent);
                activity.finish();
            }

        });

        // The flag is cleared as soon as logout starts, before its callback runs, so during logout
        // a new call for the same activity can show the dialog again.
        forbidenDialogShowing = false;
    }

    private static void unForbidThenLogout(final Activity activity) {
        // The call returns true whether or not the request succeeded, so the logout that follows
        // does not depend on the request's outcome.
        ThreadHelp.async(new ThreadHelp.Fun<Boolean>() {
            @Override public Boolean call() {
                ForbidenUtil.requestUnForbid(activity);
                return true;
            }
        }).then(new Consumer<Boolean>() {
            @Override public void accept(Boolean aBoolean) throws Exception {
                logoutToLogin(activity);
            }
        });
    }

    public static void showForbidenDialogForFloatActivity() {
        if (FloatLifecycle.getTopActivity() == null) {
            return;
        }
        // The top activity is read again on the UI thread, because it may have changed after the
        // first null check.
        ThreadHelp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = FloatLifecycle.getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        showForbidenDialog(activity);
                    }
                } catch (Exception e) {
                    L.error(ForbidenUtil.class, "", e);
                }

            }
        });
    }

    public static synchronized void setForbidenUserId(String userId) {
        forbidenUserId = userId;
    }

    /**
     * For example, setRejectType(2, "") gives the new title, the after message and the pro
     * negative text, and the left button then only logs out because the type is not -1.
     */
    public static void setRejectType(int rejectType, String message) {
        ForbidenUtil.rejectType = rejectType;
        rejectMessage = message;

        // other types keep the texts of the previous type
        switch (rejectType) {
            case 0:
                dialogTitleRes = R.string.reject_dialog_pro_title;
                dialogMsgRes = R.string.reject_dialog_pro_msg;
                dialogNegRes = R.string.reject_dialog_pro_neg;
                break;
            case -1:
                dialogTitleRes = R.string.reject_dialog_new_title;
                dialogMsgRes = R.string.reject_dialog_new_msg;
                dialogNegRes = R.string.reject_dialog_new_neg;
                break;
            case 2:
                dialogTitleRes = R.string.reject_dialog_new_title;
                dialogMsgRes = R.string.reject_dialog_after_msg;
                dialogNegRes = R.string.reject_dialog_pro_neg;
                break;
            default:
                break;
        }

    }

    /**
     * Posts access_token and userId. Response code 1 toasts success and any other code toasts
     * failure, while an empty response shows no toast.
     */
    private static void requestUnForbid(Activity activity) {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("access_token", Utils.getUserId(activity)));
        L.info(TAG, TAG + ".unForbiden"+",forbidenUserId: "+forbidenUserId);
        parameters.add(new BasicNameValuePair("userId", forbidenUserId));
        String content = HttpUtils.postFormLegacy(activity, ApiUrls.UNFORBID_URL, parameters);
        if (!TextUtils.isEmpty(content)) {
            int code = Utils.getCodeFromMap(ResultParser.parseResponseToMap(content));
            if (code == 1) {
                CustomToast.postLongToast(activity, R.string.plead_submitted);
            } else {
                CustomToast.postLongToast(activity, R.string.plead_submitted_failed);
            }
        }
    }

    public static boolean isForbidenCode(int i) {
        return i == 564;
    }
}
