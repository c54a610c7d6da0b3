/*
 * Shares an invite link and reacts to the outcome. shareInvite logs an event and opens a copy
 * dialog over a ShareContent kept in static fields. That content is built once and rebuilt only
 * when the session token differs from the one it was built with. A copy result only shows a toast.
 * Any other successful share starts GetInviteCheckShareStatusTask, which asks the server for the
 * invite status off the main thread and then, back on it, plays a reward sound with a dialog,
 * shows a toast, or opens the forbidden dialog.
 */
package com.netease.huatian.module.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONInviteStatus;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.MediaManager;
import com.netease.huatian.utils.Utils;

import java.util.List;

/**
 * 【邀请】工具类
 * 
 */
public class InviteUtils {

    /**
     * Cached share payload. Its link embeds shareToken, so buildShareContent writes the two
     * together and share compares the token before reusing the payload.
     */
    private static ShareContent shareContent;
    private static String shareToken;

    /**
     * Each call creates and runs a new task, since an AsyncTask instance can execute only once.
     */
    public static void checkShareStatus(Context context) {
        new GetInviteCheckShareStatusTask(context).execute();
    }

    /**
     * Opens SimpleWebFragment inside BaseFragmentActivity, passing the invite page address under
     * the "bundle_url" key.
     */
    public static Intent createInviteWebIntent(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", ApiUrls.INVITE_WEB_PAGE);
        Intent intent = SingleFragmentHelper.createIntentByName(context, SimpleWebFragment.class
                .getName(), "SimpleWebFragment", bundle, null, BaseFragmentActivity.class);

        return intent;
    }

    /**
     * 邀请分享
     * 
     * @param context
     */
    public static void shareInvite(Context context) {
        SimpleStatics.reportUserEvent(context, "invite", "share_invite");
        share(context);
    }

    private static void buildShareContent(Context context) {
        String title = context.getString(R.string.invite_share_title);
        String comment = context.getString(R.string.invite_share_comment);
        shareToken = Utils.getSessionToken(context);
        // The invite link ends with the session token; for example, a token "abc" gives
        // INVITE_SHARE_URL + "/abc".
        String url = ApiUrls.INVITE_SHARE_URL + "/" + shareToken;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_logo_share);

        // Each build writes the logo to a new timestamp-named png in the temp directory, so the
        // share carries a file path as well as the in-memory bitmap.
        String imagePath = ImgUtils.saveBitmap(bitmap, Constant.tempDirPath
                + System.currentTimeMillis() + ".png");

        ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
        builder.setTitle(title);
        builder.setContent(comment);
        builder.setBitmap(bitmap);
        builder.setUrl(url);
        builder.setImageUrl(imagePath);
        shareContent = builder.build();
    }

    private static void share(final Context context) {
        // Reuses the cache unless nothing is cached yet or the session token has changed since the
        // build, which would leave an outdated token in the link.
        if (shareContent == null || !TextUtils.equals(shareToken, Utils.getSessionToken(context))) {
            buildShareContent(context);
        }

        ShareHelper.showCopyDialog(context, shareContent, new OnXShareListenerToastAdapter() {
            @Override
            public void onShareSuccess(XShareType type) {
                // Copying needs no server check; every other successful channel triggers the
                // invite status request.
                if (type == XShareType.COPY) {
                    CustomToast.showTextImmediately(context, "内容已成功复制到剪切板");
                } else {
                    checkShareStatus(context);
                }
            }
        });

    }

    /**
     * Results are typed as JSONBase; onPostExecute narrows them to JSONInviteStatus only when the
     * reply is a success.
     */
    private static class GetInviteCheckShareStatusTask extends AsyncTask<Void, Void, JSONBase> {
        final private Context context;
        // 调用方传入的原始 Context，用于显示封禁弹框
        final private Context hostContext;

        GetInviteCheckShareStatusTask(Context context) {
            // The application context serves the sound, the toasts and the task dialog.
            this.context = context.getApplicationContext();
            this.hostContext = context;
        }

        private void handleShareStatus(JSONInviteStatus result) {
            if (result != null) {
                if (result.getShareCode() == 1) { // 成功
                    MediaManager.playSound(context, R.raw.get_icon_sound, 0.3f);
                    List<String> messageList = result.getMessage();
                    // Needs at least two lines: for messages ["A", "B", "C"] the dialog shows
                    // "A\nB" and the third entry is dropped, while with fewer than two only the
                    // sound plays.
                    if (messageList != null && messageList.size() >= 2) {
                        String message = messageList.get(0) + "\n" + messageList.get(1);
                        ProfileTaskHelper.showTaskCompleteDialog(context, message, true);
                    }
                } else if (result.getShareCode() == 2) {
                    List<String> messageList = result.getMessage();
                    // Only the first message is shown; a null or empty list shows nothing.
                    if (messageList != null && messageList.size() > 0) {
                        CustomToast.showTextImmediately(context, messageList.get(0));
                    }
                } else { // 分享成功
                    CustomToast.showToastImmediately(context, R.string.share_succees);
                }
            }
        }

        private void handleError(int retCode, String errMsg) {
            // Code 565 is handled like any code ForbidenUtil treats as forbidden. The dialog needs
            // a BaseFragmentActivity, so with any other host context nothing is shown.
            if (retCode == 565 || ForbidenUtil.isForbidenCode(retCode)) {
                if (hostContext instanceof BaseFragmentActivity) {
                    ForbidenUtil.showForbidenDialog((BaseFragmentActivity) hostContext);
                }
            } else {
                CustomToast.showThrottledShortText(context, errMsg);
            }
        }

        @Override
        protected JSONBase doInBackground(Void... params) {
            return ProfileDataApi.getInviteStatus(context);
        }

        @Override
        protected void onPostExecute(JSONBase result) {
            super.onPostExecute(result);
            // A null result shows nothing at all.
            if (result == null)
                return;
            // A missing or non-numeric code becomes 0 before it reaches handleError.
            int retCode = NumberUtils.parseInt(result.code, 0);
            if (result.isSuccess()) { // 提交成功
                // A success reply of any other type is ignored.
                if (result instanceof JSONInviteStatus) {
                    handleShareStatus((JSONInviteStatus) result);
                }

            } else {
                handleError(retCode, result.apiErrorMessage);
            }
        }

    }

}
