/*
 * Wires profile-completion gating into the action bar and shows reward and task feedback. At class
 * load, the code registers an action-bar click interceptor with the Router. Whenever the static
 * profileComplete flag is false, that interceptor blocks the click and opens the profile popup.
 * After a share, a background AsyncTask asks for a welfare award and then shows an award dialog or
 * a share toast on whatever activity is current. The task-complete dialog closes itself after 2.5
 * seconds.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.service.ILazyCreator;
import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.AppGlobal;
import com.netease.huatian.base.view.ProfilePopUpDialog;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

/**
 * 任务完成提示与完善资料弹窗的辅助方法。
 */
public class ProfileTaskHelper {
    //资料是否已完善；为false时拦截点击并弹出完善资料的对话框
    public static boolean profileComplete = true;
    //首页推荐是否带上择偶条件(Utils.consumeCondition)
    public static boolean conditionEnabled = true;

    static {
        // The static block runs once, on first use of the class, and the lazy creator builds the
        // interceptor only when it is first requested. Because shouldIntercept reads
        // profileComplete on every call, flipping the flag takes effect without registering again.
        Router.registerService(ActionBarHelper.IClickInterceptor.class, new ILazyCreator<ActionBarHelper.IClickInterceptor>() {
            @Override
            protected ActionBarHelper.IClickInterceptor create() {
                return new ActionBarHelper.IClickInterceptor() {
                    @Override
                    public void interceptClick(Context context) {
                        showProfilePopUp(context, null);
                    }
                    @Override
                    public boolean shouldIntercept() {
                        return !profileComplete;
                    }
                };
            }
        });
    }


    /**
     * Expects params[0] to be the share type name and params[1] a Boolean that decides whether a
     * failed award still shows the share toast.
     */
    private static class GetCoinTask extends AsyncTask<Object, Void, WelfareAwardResult> {
        boolean showSuccessToast = false;

        @Override
        protected WelfareAwardResult doInBackground(Object... params) {
            params[0].toString();
            // showSuccessToast is written on the worker thread and read in onPostExecute;
            // AsyncTask makes fields set in doInBackground visible there.
            showSuccessToast = (Boolean) params[1];

            return ProfileDataApi.receiveWelfareAward(AppUtil.getApplication(), 7);
        }

        @Override
        protected void onPostExecute(final WelfareAwardResult result) {
            // A null response means nothing is shown: no dialog and no toast.
            if (result == null) {
                return;
            }
            final Activity activity = AppGlobal.getCurrentActivity();
            // If the current activity is unusable, the code looks it up again once after 2000 ms.
            // If it is still unusable then, the result is dropped silently.
            if (Utils.isActivityUnusable(activity)) {
                ThreadHelp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = AppGlobal.getCurrentActivity();
                        if (!Utils.isActivityUnusable(activity)) {
                            if (result.isSuccess()) {
                                DialogUtil.showAwardDialogFromMap(result.awardTips);
                            } else if (showSuccessToast) {
                                CustomToast.showThrottledShortText(activity, activity.getString(R.string.share_succees));
                            }
                        }
                    }
                }, 2000);
            } else {
                if (result.isSuccess()) {
                    DialogUtil.showAwardDialogFromMap(result.awardTips);
                } else if (showSuccessToast) {
                    CustomToast.showThrottledShortText(activity, activity.getString(R.string.share_succees));
                }
            }
        }
    }

    public static void handleShare(Activity activity, XShareType shareType) {
        executeShareTask(activity, shareType, true);
    }

    /**
     * Logs the share event before starting the task. shareType must be non-null because name() is
     * called on it. isAIO becomes the task's showSuccessToast.
     */
    public static void executeShareTask(Activity activity, XShareType shareType, boolean isAIO) {
        SimpleStatics.reportUserEvent(activity, "wedding", "wedding_share");
        new GetCoinTask().execute(shareType.name(), isAIO);
    }

    public static Dialog showTaskDialog(Activity activity, String taskType) {
        return showTaskCompleteDialog(activity, taskType, false);
    }

    /**
     * Returns null for a null or non-Activity context. A failure in show() is logged rather than
     * thrown, and the dialog is still returned and scheduled for dismissal.
     */
    public static Dialog showTaskCompleteDialog(final Context mContext, String message, boolean isSilent) {
        if (mContext == null || !(mContext instanceof Activity)){
            return null;
        }
        if (!isSilent) {
            MediaManager.playSound(mContext, R.raw.get_icon_sound, 0.3f);
        }
        final CustomDialog dialog = new CustomDialog(mContext, R.layout.task_complete_dialog);
        TextView messageView = (TextView) dialog.findViewById(R.id.task_complete_msg);
        messageView.setText(StringUtils.toText(message));
        try {
            dialog.show();
        } catch (Exception e) {
            L.error(e);
        }
        ThreadHelp.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IllegalArgumentException here, which Android raises when the dialog's
                    // window is no longer attached, is only logged.
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    L.error(e);
                }
            }
        }, 2500);
        return dialog;
    }



    /**
     * Returns true exactly when the popup was shown, so a caller can stop its own action.
     */
    public static boolean showProfilePopUp(Context context, final ProfilePopUpDialog.IntentArgumentsListener listener) {
        if (!profileComplete) {
            SimpleStatics.reportUserEvent(context, "register", "profile");
            CustomDialog customDialog = (CustomDialog) new ProfilePopUpDialog(context, listener).getDialog();
            Window window = customDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.gravity = Gravity.CENTER_HORIZONTAL;
                window.setAttributes(wmlp);
            }
            customDialog.show();
        }

        return !profileComplete;
    }

}
