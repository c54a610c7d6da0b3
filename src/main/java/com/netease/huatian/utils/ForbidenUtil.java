/*
 * Shows a dialog for a banned or frozen account whose text and right button depend on a type
 * chosen beforehand with setForbidenType, and whose buttons lead to logout or to an unban request
 * followed by logout. Callers set forbidenUserId and the type first, since the dialog and the
 * request read these static fields when they run. showForbidenDialogOnFloat posts the dialog to
 * the current top activity. No login-page check is made, and a fresh dialog is built on each
 * accepted call.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 被禁和账号冻结弹窗
 *
 */
public class ForbidenUtil {
	private static final String TAG = ForbidenUtil.class.getName();

	/**
	 * Paired with currentActivity to ignore a repeat call for the same activity while its dialog
	 * is up; cleared by logoutToLogin.
	 */
	private static boolean dialogShowing;
	private static Activity currentActivity;

	/**
	 * 默认为被禁账号
	 */
	private static final int DEFAULT_FORBIDEN_TYPE = -1;
	/**
	 * 账号冻结
	 */
	private static final int FREEZE_FORBIDEN_TYPE = 0;

	/**
	 * 可以解封的账号
	 */
	private static final int FREE_FORBIDEN_TYPE = 2;

	/**
	 * Sent as the userId parameter of the unban request; written through the synchronized setter.
	 */
	private static String forbidenUserId;
	/**
	 * Starts at DEFAULT_FORBIDEN_TYPE, and the three resource ids below start at that type's
	 * values, so a dialog shown without setForbidenType uses the default texts.
	 */
	private static int forbidenType = -1;
	private static int titleResId = 2131625754;
	private static int messageResId = 2131625752;
	private static int buttonResId = 2131625753;

	public static synchronized void setForbidenUserId(String userId) {
		forbidenUserId = userId;
	}

	/**
	 * 设置用户被禁的类型
	 *
	 * @param forbidenType
	 *            <li>{@link #DEFAULT_FORBIDEN_TYPE} : 永久封停，切换账号 <br/>
	 *            <li>{@link #FREEZE_FORBIDEN_TYPE} : 账号冻结
	 */
	public static void setForbidenType(int forbidenType) {
		// The type is stored even when it matches no case, and then the resource ids keep whatever
		// the previous call chose; e.g. setForbidenType(0) then setForbidenType(5) still shows the
		// frozen texts, while the right button takes the plain logout path.
		ForbidenUtil.forbidenType = forbidenType;
		switch (forbidenType) {
			case DEFAULT_FORBIDEN_TYPE:{
				titleResId = 2131625754;
				messageResId = 2131625752;
				buttonResId = 2131625753;
				break;
			}
			// FREE_FORBIDEN_TYPE shares the default title but uses its own message and the frozen
			// type's button text.
			case FREE_FORBIDEN_TYPE:{
				titleResId = 2131625754;
				messageResId = 2131625750;
				buttonResId = 2131625756;
				break;
			}
			case FREEZE_FORBIDEN_TYPE: {
				titleResId = 2131625757;
				messageResId = 2131625755;
				buttonResId = 2131625756;
				break;
			}
		}
	}

	public static void showForbidenDialog(final Activity activity) {

		if (dialogShowing && currentActivity != null
				&& currentActivity == activity)
			return;
		currentActivity = activity;
		dialogShowing = true;

		// Back press dismisses through the superclass and then logs out, like the left button.
		CustomDialog dialog = new CustomDialog(activity) {

			@Override
			public void onBackPressed() {
				super.onBackPressed();
				logoutToLogin(activity);
				dialogShowing = false;
			}
		};
		dialog.setTitle(titleResId);
		dialog.setMessageRes(messageResId);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLeftButton(2131625012, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				logoutToLogin(activity);

			}
		});

		// Only DEFAULT_FORBIDEN_TYPE sends the unban request before logging out; every other type
		// just logs out.
		dialog.setRightButton(buttonResId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (forbidenType == DEFAULT_FORBIDEN_TYPE) {
					requestUnforbidThenLogout(activity);
				} else {
					logoutToLogin(activity);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 请求解封
	 * @param activity
	 */
	private static void requestUnforbid(final Activity activity) {


		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", Utils
				.getUserId(activity)));
		L.debug(TAG, TAG + ".unForbiden,forbidenUserId: " + forbidenUserId);
		// forbidenUserId is added as is, so it must be set before this runs.
		params.add(new BasicNameValuePair("userId", forbidenUserId));
		String response = HttpUtils.postFormLegacy(activity, ApiUrls.UN_FORBIDEN,
				params);
		// An empty or null reply shows no toast; code 1 shows the success text and any other code
		// the failure text.
		if (!TextUtils.isEmpty(response)) {
			if (Utils.getCodeFromMap(ResultParser.parseResponseToMap(response)) == 1) {
				CustomToast.show(activity, 2131625552);
			} else {
				CustomToast.show(activity, 2131625553);
			}
		}
	}

	public static void showForbidenDialogOnFloat(final Context context) {
		Activity topActivity = FloatLifecycle.getTopActivity();
		if (topActivity == null) {
			return ;
		}
		// Hands the work to ThreadHelp.post rather than the activity's runOnUiThread; the top
		// activity is read again when the Runnable runs, and errors are logged.
		ThreadHelp.post(new Runnable() {
			public void run() {
				try {
					Activity top = FloatLifecycle.getTopActivity();
					if (top != null && !top.isFinishing()) {
						showForbidenDialog(top);
					}
				} catch (Exception e) {
					L.error(ForbidenUtil.class, "", e);
				}
			}
		});
	}

	/**
	 * 退出到登录页面
	 * @param activity
     */
	private static void logoutToLogin(final Activity activity) {
		final CustomProgressDialog progressDialog = new CustomProgressDialog(
				activity);
		progressDialog.setMessage(2131625011);
		// Shown unconditionally here, so the callback checks the activity is still usable before
		// dismissing it.
		progressDialog.show();
		AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {

			@Override
			public void onLogoutFinished() {
				if(!Utils.isActivityUnusable(activity)){
					progressDialog.dismiss();
				}
				// 发广播通知MainActivity finish
				Intent intent = new Intent();
				intent.setAction("finish_main_activity");
				activity.sendBroadcast(intent);
				Intent loginIntent = SingleFragmentHelper.createIntentByName(activity,
						LoginFragment.class.getName(), "LoginFragment", null,
						null, BaseFragmentActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				L.debug(this, "zed clear all");

				activity.startActivity(loginIntent);
				activity.finish();
			}
		});
		// Cleared right after AccountUtils.logout is called, not inside its callback, so a new
		// showForbidenDialog for the same activity is accepted from this point on.
		dialogShowing = false;
	}

	private static void requestUnforbidThenLogout(final Activity activity) {
		// requestUnforbid runs in the ThreadHelp.async function and logoutToLogin in the
		// subscribed Consumer; the Boolean value is never read.
		ThreadHelp.async(new ThreadHelp.Fun<Boolean>() {

			@Override
			public Boolean call() {
				requestUnforbid(activity);
				return null;
			}
		}).subscribe(new Consumer<Boolean>() {

			@Override
			public void accept(Boolean t) throws Exception {
				logoutToLogin(activity);
			}
		});

	}

	public static boolean isForbidenErrorCode(int errorCode) {
		// Only the exact code 564 counts as a ban.
		return errorCode == 564;
	}

}
