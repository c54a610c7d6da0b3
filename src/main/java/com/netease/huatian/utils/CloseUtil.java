/*
 * Shows a closed-account dialog, at most once per activity, whose buttons either log the user out
 * to the login screen or send an appeal request. showCloseDialog is the entry point, and
 * showCloseDialogOnFloat routes to it on the current top activity. Three static fields shared by
 * all calls track whether a dialog is up and for which activity; each button and the back key
 * clear the flag. Logout goes through AccountUtils.logout, whose callback broadcasts to finish the
 * main screen, opens LoginFragment with CLEAR_TOP and finishes the activity.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.music.ifloat.FloatLifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * 封号弹窗
 */
public class CloseUtil {

	/**
	 * True from the moment showCloseDialog passes its first guard until a button or back press
	 * clears it; read together with currentActivity to skip repeat calls.
	 */
	private static boolean dialogShowing;
	
	/**
	 * Last dialog built, kept so a later call can see it is still on screen and not stack a second
	 * one.
	 */
	private static CustomDialog closeDialog;

	private static Activity currentActivity;
	
	public static void showCloseDialog(final Activity activity) {

		L.debug(CloseUtil.class, "zed act" + activity.getClass().getName()
				+ "cshow" + dialogShowing + "beforeact" + currentActivity);
		// 同一个Activity不重复弹窗
		if (dialogShowing && currentActivity != null
				&& currentActivity == activity)
			return;

		// State is recorded before the login-page check, so when that check returns the flag stays
		// set and a repeat call with the same activity stops at the guard above.
		currentActivity = activity;
		dialogShowing = true;
		//登录页面不做弹窗
		if (SingleFragmentHelper.isStartedWithFragment(activity, LoginFragment.class)){
			return;
		}
		// 防止多次弹框
		if (closeDialog != null && closeDialog.isShowing()) {
			return;
		}
		// Back press both dismisses through the superclass and runs the same logout path as the
		// right button.
		closeDialog = new CustomDialog(activity) {
			
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				logoutToLogin(activity);
				dialogShowing = false;
			}
		};

		closeDialog.setMessageRes(2131624216);
		closeDialog.setCanceledOnTouchOutside(false);
		closeDialog.setRightButton(2131624214, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				AnchorUtil.report(activity, "OPEN", AnchorUtil.confirmLabels[0]);
				logoutToLogin(activity);
				dialogShowing = false;
			}
		});

		closeDialog.setLeftButton(2131624215,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The appeal request, flag reset, local close_receiver broadcast and
						// report all run inside the Runnable given to ThreadHelp.execute, in that
						// order.
						ThreadHelp.execute(new Runnable() {
							public void run() {
								requestCloseAccount(activity);

								dialogShowing = false;
								Intent intent = new Intent();
								intent.setAction("close_receiver");
								LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
								AnchorUtil.report(activity, "OPEN", AnchorUtil.confirmLabels[1]);
							}
						});

					}
				});
		// A finishing activity gets no dialog, yet closeDialog and the flag are already set.
		if ((!activity.isFinishing())) {
			L.debug(CloseUtil.class, "zed cshow3" + dialogShowing);
			closeDialog.show();
		}
	}
	/**
	 * 申述
	 * @param activity
	 */
	public static void requestCloseAccount(Activity activity) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token",
				Utils.getUserId(activity)));
		String response = HttpUtils.postFormLegacy(activity, ApiUrls.CLOSE_APPEAL,
				params);
		// TextUtils.isEmpty covers null too, so a missing or empty reply shows nothing; only a
		// parsed code other than 1 triggers the failure toast.
		if (!TextUtils.isEmpty(response)) {
			if (Utils.getCodeFromMap(ResultParser.parseResponseToMap(response)) != 1) {
				CustomToast.show(activity, 2131625378);
			}
		}

	}

	public static void showCloseDialogOnFloat(final Context context) {
		Activity topActivity = FloatLifecycle.getTopActivity();
		if (topActivity == null) {
			return ;
		}
		// The top activity is read again inside the Runnable because it may change between posting
		// and running; errors from building or showing the dialog are logged instead of thrown.
		topActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Activity top = FloatLifecycle.getTopActivity();
					if (top != null && !top.isFinishing()) {
						 showCloseDialog(top);
					}
				} catch (Exception e) {
					L.error(CloseUtil.class, "", e);
				}
			}
		});
	}
	
	private static void logoutToLogin(final Activity activity){
		final CustomProgressDialog progressDialog = new CustomProgressDialog(activity);
		progressDialog.setMessage(2131625011);
		// The progress dialog appears only when the first fragment in the support fragment manager
		// is a LoginFragment; the loop never matches past index 0, and other activity types skip
		// it.
		if (activity instanceof FragmentActivity) {
			List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
			for (int i = 0; i < fragments.size(); i++) {
				if (i == 0
						&& fragments.get(i).getClass().getName()
								.equals(LoginFragment.class.getName())) {
					progressDialog.show();
					break;
				}
			}
		}
		// Everything after logout happens in the callback: a global finish_main_activity
		// broadcast, dismissing the progress dialog if it was shown, then opening LoginFragment in
		// BaseFragmentActivity with CLEAR_TOP and finishing this activity.
		AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {
			
			@Override
			public void onLogoutFinished() {
				// 发广播通知MainActivity finish
				Intent intent = new Intent();
				intent.setAction("finish_main_activity");
				activity.sendBroadcast(intent);
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Intent loginIntent = SingleFragmentHelper.createIntentByName(activity,
						LoginFragment.class.getName(), "LoginFragment", null,
						null, BaseFragmentActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(loginIntent);
				activity.finish();
			}
		});
	}

	/**
	 * 判断是否被封号
	 * @param errorCode
	 * @return 封号为true，反之为false。
	 */
	public static boolean isCloseErrorCode(int errorCode){
		// Only the exact code 900 counts; any other value returns false.
		return errorCode == 900;
	}
}
