/*
 * Turns a server response string into a map of code, message and status, and shows the matching
 * toast or dialog for each error code. It also checks the local avatar state and offers a dialog
 * that leads to UploadAvatarActivity. handleErrorResponse and handleErrorResponseUnlessSilenced
 * both go through parseResponseToMap and then Utils.getCodeFromMap. The no-avatar path runs from
 * isAvatarUploadAllowed to showNoAvatarDialog. That dialog is gated by
 * shouldShowAvatarDialogToday, which shares one preference timestamp across all calls, then built
 * on the UI thread, and its confirm button calls startUploadAvatarActivity.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 错误结果
 * 
 */
public class ResultParser {

    /**
     * Null or empty input gives an empty map, so later reads must expect missing keys. Missing
     * fields fall back to code 0, message "" and status -1, so '{"code":550}' gives code 550,
     * apiErrorMessage "" and status -1. On a parse failure the error is logged and the map keeps
     * only the keys put before the failure.
     */
    public static HashMap<String, Object> parseResponseToMap(String result) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        if (TextUtils.isEmpty(result)) {
            return resultMap;
        }
        try {
            JSONObject json = new JSONObject(result);
            resultMap.put("code", JsonUtils.optInt(json, "code", 0));
            resultMap.put("apiErrorMessage", JsonUtils.optUnescapedString(json, "apiErrorMessage", ""));
            resultMap.put("status", JsonUtils.optInt(json, "status", -1));
        } catch (JSONException e) {
            L.logThrowable(e);
        } catch (NumberFormatException e) {
            L.logThrowable(e);
        }

        return resultMap;
    }

    

    /**
     * 开启上传头像的activity。
     * @param context 本级所在的activity
     */
    public static void startUploadAvatarActivity(Context context){
    	// The context must be an Activity, or the cast throws ClassCastException. The result comes
    	// back to that activity's onActivityResult with request code 2139.
    	Intent intent = new Intent(context,UploadAvatarActivity.class);
		((Activity) context).startActivityForResult(intent, 2139);
    }
    
	/**
	 * 检查用户是否有头像，只在本地进行比对，如果头像标记为 "2" 或 "3"，或头像链接为空，就弹框提示。
	 * @param context
	 * @param msgId 提示语的资源Id
	 * @return 是否检测合法
	 */
	public static boolean isAvatarUploadAllowed(Context context, int msgId) {
		// The result is false even when the once-a-day limit keeps the dialog from appearing.
		boolean isUploadAllowed = true;
		String avatarUrl = UserPageInfoUtils.getAvatar();
		String avatarFlag = UserPageInfoUtils.getAvatarFlag();
		if ("2".equals(avatarFlag)
				|| "3".equals(avatarFlag)
				|| TextUtils.isEmpty(avatarUrl)) {
			ResultParser.showNoAvatarDialog(context, msgId);
			isUploadAllowed = false;
		}
		return isUploadAllowed;
	}
    
    /**
     * A null context is ignored. Otherwise the dialog is built inside a Runnable passed to
     * ThreadHelp.runOnUiThread, so this can be called from any thread.
     */
    public static void showAvatarSettingDialog(final Context context) {
        if (context == null) {
            return;
        }
        ThreadHelp.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    CustomDialog dialog = new CustomDialog(context);
                    dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
                    dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
                    dialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This uses plain startActivity, so unlike the no-avatar dialog no
                            // result comes back to the caller.
                            Intent intent = new Intent(context, UploadAvatarActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    L.logThrowable(e);
                    CustomToast.showThrottledLongToast(context, R.string.avatar_invalid_msg);
                }
            }
        });
    
    }
    
    
    public static void showNoAvatarDialog(final Context context, final int titleId) {
        if (context == null) {
            return;
        }
      // The daily check runs on the calling thread before posting, and it stores the new timestamp
      // right away. If the dialog then fails with BadTokenException, that day's chance is already
      // used up.
      if (!shouldShowAvatarDialogToday(context)) {
          return;
      }
        ThreadHelp.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The exposure event is reported before the dialog is built, so it counts
                    // attempts, including ones that end in BadTokenException.
                    AnchorUtil.report(context, "uploadavatar", "uploadavatar_noface");
                    CustomDialog dialog = new CustomDialog(context);
                    // A titleId of 0 leaves the dialog's default title in place.
                    if (titleId != 0) {
                        dialog.setDialogTitleRes(titleId);
                    }
                    // Dismissing by cancel reports the same "cancel" value as the left button, so
                    // both ways of declining are counted alike.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
  
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AnchorUtil.report(context, "block_pop_behave", "cancel");
                        }
                    });
                    dialog.setMessageRes(R.string.upload_avatar_dialog_msg_no_avatar);
                    dialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnchorUtil.report(context, "block_pop_behave", "confirm");
                          // This goes through startUploadAvatarActivity, so the Activity cast and
                          // request code 2139 apply here too.
                          ResultParser.startUploadAvatarActivity(context);
                        }
                    });
                    dialog.setLeftButton(R.string.upload_avatar_dialog_negtive_no_avatar, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnchorUtil.report(context, "block_pop_behave", "cancel");
                        }
                    });
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    L.logThrowable(e);
                    CustomToast.showThrottledLongToast(context, R.string.avatar_invalid_msg);
                }
            }
        });
    
    }

    /**
     * Only codes 550, 565, 570 and 573 do anything; any other code is silently ignored. These use
     * throttled short toasts, while handleErrorResponse posts long toasts for the same codes.
     */
    public static void showToastForCode(Context context, int code) {
        switch (code) {
        case 550: // 被拉黑
            CustomToast.showThrottledShortToast(context, R.string.user_was_blacked_msg);
            return;
        case 565: // 非法用户
            CustomToast.showThrottledShortToast(context, R.string.user_was_invalide_msg);
            return;
        case 570:
            CustomDialog.showDialog(context, -1, R.string.no_auth_msg);
            return;
        case 573:
            CustomToast.showThrottledShortToast(context, R.string.cur_user_was_blacked_msg);
            return;
        }
    }

    /**
     * 自动判断错误码类型，执行相应的弹窗。
     * 
     * @param context
     * @param result
     */
    public static void handleErrorResponse(Context context, String result) {
        HashMap<String, Object> map = parseResponseToMap(result);
        int code = Utils.getCodeFromMap(map);
        // Code 0 is also the fallback when the response is empty, malformed or has no code, so
        // such responses show nothing. Any code not listed, for example 404 with apiErrorMessage
        // "x", falls to the default branch and shows "x" as a long toast.
        switch (code) {
        case 0:
        case 1:
        case 410:
        case 421:
        case 422:
        case 423:
        case 424:
        case 435:
        case 547:
        case 564:
        case 602:
        case 704:
        case 1201:
        case 1202:
        case 1204:
            break;
        case 550:
            CustomToast.postLongToast(context, R.string.user_was_blacked_msg);
            break;
        case 565:
            CustomToast.postLongToast(context, R.string.user_was_invalide_msg);
            break;
        case 570:
            CustomDialog.showDialog(context, -1, R.string.no_auth_msg);
            break;
        case 573:
            CustomToast.postLongToast(context, R.string.cur_user_was_blacked_msg);
            break;
        default:
            CustomToast.postLongText(context, Utils.getStringValue(map, "apiErrorMessage"));
            break;
        }
    }

    /**
     * silentBlack 为 true 且错误码为 598 时不提示。
     * 
     * @param result
     */
    public static void handleErrorResponseUnlessSilenced(Context context, String result, boolean silentBlack) {
        HashMap<String, Object> map = parseResponseToMap(result);
        int code = Utils.getCodeFromMap(map);

        // Only the pair of silentBlack true and code 598 is skipped. Every other case is passed to
        // handleErrorResponse, which parses result again on its own.
        if (silentBlack && code == 598) {
            return;
        }

        handleErrorResponse(context, result);
    }

    private static boolean shouldShowAvatarDialogToday(Context context) {
        // The default of 0 means the first call on a device always passes. 86400000 ms is 24
        // hours: if the last showing was at time t, a call at t+23h returns false, and a call at
        // t+25h returns true and stores the new time. If the clock is moved back so that now is
        // before lastTime, the difference is negative and the dialog stays off until the clock
        // passes lastTime plus a day.
        long lastTime = PrefHelper.getLong2("showAvatarDialogTime", 0L);
        long now = System.currentTimeMillis();
        if (now - lastTime < 86400000L) {
            return false;
        }
        PrefHelper.putLong2("showAvatarDialogTime", now);
        return true;
    }
    /**
     * Only 565 counts here; the other error codes handled above return false.
     */
    public static boolean isUserInvalidCode(int code) {
        return (code == 565);//非法用户
    }
}
