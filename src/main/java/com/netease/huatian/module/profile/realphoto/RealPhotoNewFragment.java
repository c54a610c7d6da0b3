/*
 * Runs the real-person face verification screen: it shows the user's avatar, numbered tips and an
 * agreement checkbox, and sends the user through server status checks, the face-check screen and
 * the result dialogs. A tap on the verify button goes through toVerify, which stops if the cached
 * profile is already verified and requires the agreement. It then sets pendingCheck and calls
 * fetchStatus(true), whose response goes through handleStatusResult and handleStatus. From there
 * the flow either shows a checking, success or failure dialog, asks the server for the match
 * result through requestVerifyResult, or asks for permissions and opens the face-check fragment
 * with request code 2. That fragment's result returns in onActivityResult and meets the server
 * path in handleVerifyResult. Avatar problems send the user to the face settings route, and
 * avatarDialog carries the open failure dialog across that round trip.
 */
package com.netease.huatian.module.profile.realphoto;

import android.Manifest;
import com.netease.huatian.common.utils.app.AppUtil;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.util.BaseSingleObserver;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.profile.realphoto.bean.RealVerifyClientResult;
import com.netease.huatian.module.profile.realphoto.bean.RealVerifyResult;
import com.netease.huatian.module.profile.realphoto.bean.RealVerifyStatus;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.widget.VerticalImageSpan;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.huatian.widget.view.common.CommonToolbar;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;
import com.netease.huatian.common.utils.app.AppUtil;

/**
 * Routable screen that holds the verification flow; all of its state lives in the fields below and
 * is only touched from main-thread callbacks.
 */
@RouteNode
public class RealPhotoNewFragment extends BaseWidgetFragment {
    private CommonToolbar toolbar;
    private TextView descText;
    private TextView descText2;
    private View verifyButton;
    /**
     * True while a status request is in flight, so fetchStatus never starts a second one; it is
     * reset only in that request's onComplete.
     */
    private boolean statusRequesting;
    /**
     * Set by toVerify so that the next status response is handled as user-triggered (execute true)
     * and then cleared; the silent first fetch leaves it false.
     */
    private boolean pendingCheck;
    /**
     * Last status the server returned successfully; null until then.
     */
    private RealVerifyStatus verifyStatus;
    private ImageView avatarView;
    private CustomProgressDialog progressDialog;
    /**
     * Loading dialog for the match-result request, kept apart from progressDialog so each request
     * dismisses only its own dialog.
     */
    private CustomProgressDialog verifyProgressDialog;
    /**
     * Avatar-failure dialog that was open when face settings were launched from it, so the
     * settings result can show it again or dismiss it; it is cleared after each settings result.
     */
    private Dialog avatarDialog;
    private TextView agreementText;

    /**
     * Builds the agreement sentence with a clickable policy link; both the checkbox text and the
     * agreement dialog use it, so the wording stays in one place.
     */
    private SpannableStringBuilder agreementTextBuilder() {
        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.append("我同意提供面部识别信息，由网易易盾对我进行人脸比对。详见");
        builder.appendWithSpans("《网易易盾隐私政策》", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the policy page through the router in the host activity.
                Router.build("https://dun.163.com/clause/privacy").navigate(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Blue underlined style so the link reads as a link, matching the avatar link in
                // updateTipView.
                ds.setColor(Color.parseColor("#ff6ab1ff"));
                ds.setUnderlineText(true);
            }
        });
        return builder.getText();
    }

    /**
     * The selected state of agreementText is the only in-memory agreement flag. Agreeing stores
     * the current time as a string and withdrawing stores an empty string, so the flag can be
     * restored on the next launch. The text is rebuilt each time to swap the checkbox icon.
     */
    private void doAgreement(boolean is) {
        agreementText.setSelected(is);
        PrefHelper.putString3("pref_key_real_person_verify_agreement", is ? String.valueOf(System.currentTimeMillis()) : "");
        updateAgreementText();
    }

    @Override
    public String getTitle() {
        return getString(R.string.real_photo_verify);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_real_photo;
    }

    @Override
    public void onFragmentViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        toolbar = (CommonToolbar) findView(R.id.toolBar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.base_action_bar_back);
        // Transparent toolbar so the cover image shows under the translucent status bar that is
        // set below.
        toolbar.setBackgroundColor(0);
        toolbar.initView();
        toolbar.setTitle(getToolbarTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ImageView bgView = (ImageView) findView(R.id.iv_cover);
        descText = (TextView) findView(R.id.tv_desc);
        // Transparent highlight keeps a tapped link span from flashing a colored background.
        descText.setHighlightColor(Color.TRANSPARENT);
        descText2 = (TextView) findView(R.id.tv_desc_2);
        avatarView = (ImageView) findView(R.id.iv_avatar);
        verifyButton = findView(R.id.btn_verify);
        agreementText = (TextView) findView(R.id.agreement_tv);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaceSettings();
            }
        });
        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        // A realManVerifyStatus of 2 means already verified, the same value checkAlreadyVerified
        // treats as complete; a missing profile counts as not verified.
        boolean verified = pageInfo != null && pageInfo.realManVerifyStatus == 2;
        // Restores the agreement: any non-empty stored value, which is the timestamp written by
        // doAgreement, counts as agreed.
        doAgreement(!TextUtils.isEmpty(PrefHelper.getString2("pref_key_real_person_verify_agreement", "")));
        updateTipView(verified);
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(UserPageInfoUtils.getAvatar());
        builder.into(avatarView);

        // Green pill-shaped button background with a 40dp corner radius.
        verifyButton.setBackground(ShapeUtil.createRounded(Color.parseColor("#7ec97a"), DpAndPxUtils.dpToPx(40)));

        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setTranslucent(getActivity(), toolbar);
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVerify();
            }
        });
        // The first status fetch is silent (execute false): no progress dialog and no error
        // toasts, and only avatar and failure-reason dialogs can come from it. It is skipped when
        // the cached profile already shows the user verified, because checkAlreadyVerified has
        // shown a toast instead.
        if (!checkAlreadyVerified()) {
            fetchStatus(false);
        }
    }

    /**
     * The dialogs cannot be cancelled by the back key or an outside tap, so the user must press
     * one of their buttons, some of which close the screen.
     */
    private CustomDialog createDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The checks run in order. An existing face check goes to the server for its match result.
     * Otherwise, exhausted attempts show a dialog that closes the screen. Otherwise, an invalid
     * avatar shows the avatar dialog and stops. Only after all of these does the face check start.
     */
    private void handleStatus(RealVerifyStatus status) {
        if (status.hasFaceCheck) {
            requestVerifyResult();
        } else if (status.exceedCheckCount) {
            showTipDialog(ResUtil.getString(R.string.real_photo_verify_failed_count_insufficient), true);
        } else {
            if (isAvatarInvalid(status.avatarType)) return;
            checkPermissionAndPickPhoto();
        }
    }

    /**
     * Asks for two permissions in turn: the storage permission first, then the camera through
     * PhotoHelper. The face-check fragment is launched only when both are granted, and request
     * code 2 is the one onActivityResult handles.
     */
    private void checkPermissionAndPickPhoto() {
        PermissionUtil.requestFragmentPermissions(this, new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean arg) {
                if (arg) {
                    PhotoHelper.requestCameraPermission(getActivity(), new Action.Action0<Boolean>() {
                        @Override
                        public void invoke(Boolean arg) {
                            if (arg) {
                                Intent intent = SingleFragmentHelper.createIntentWithoutExtra(getContext(), RealVerifySDKFragment.class, null, FragmentActivity.class);
                                startActivityForResult(intent, 2);
                            }
                        }
                    }, ResUtil.getString(R.string.real_photo_permission_title));
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Maps a failure reason to a dialog. 3 means no attempts left, and that dialog closes the
     * screen. 2 means the face did not match the avatar, and it has a failure title only when
     * isFailed is true, which is the case for a fresh match result but not for a stored status. 4
     * means the avatar itself failed. Any other value shows the generic failure dialog.
     */
    private void handleFailReason(int reason, boolean isFailed) {
        switch (reason) {
            case 3:
                showTipDialog(ResUtil.getString(R.string.real_photo_verify_failed_count_insufficient), true);
                break;
            case 2:
                showAvatarFailDialog(isFailed ? ResUtil.getString(R.string.real_photo_verify_failed) : null, ResUtil.getString(R.string.real_photo_verify_failed_not_same_people));
                break;
            case 4:
                showAvatarFailDialog(null, ResUtil.getString(R.string.real_photo_verify_failed_avatar_verify_fail));
                break;
            default:
                showVerifyFailed(null);
                break;
        }
    }

    /**
     * Shared by the server match request and the face-check fragment's result. matchResult 1 is
     * still under review, 2 is success and 3 is failure with a reason; other values show the
     * generic failure. Message 1092 is sent over the bridge for 1 and 2 only.
     */
    private void handleVerifyResult(RealVerifyResult result) {
        switch (result.matchResult) {
            case 1:
                SFBridgeManager.send(1092);
                showCheckingDialog(result.estimateTime);
                break;
            case 2:
                SFBridgeManager.send(1092);
                RealVerifySuccessDialog dialog = new RealVerifySuccessDialog(getContext(), result.creditUpgrade, 2, true, false);
                dialog.show();
                break;
            case 3:
                int reason = result.failReason;
                handleFailReason(reason, true);
                break;
            default:
                showVerifyFailed(null);
        }
    }

    /**
     * execute is true when the user pressed verify and false for the silent first fetch. The
     * method returns true when verifyResult is 1, 2 or 3 and false otherwise; neither caller uses
     * the return value. For example, verifyResult 3 with failReason 3 goes through handleStatus
     * when execute is true, reaching the exhausted-attempts dialog if no face check is pending,
     * but shows nothing when execute is false.
     */
    private boolean handleStatusResult(RealVerifyStatus status, boolean execute) {
        switch (status.verifyResult) {
            case 1:
                // An invalid avatar replaces the checking dialog with the avatar failure dialog,
                // which isAvatarInvalid shows itself.
                if (!isAvatarInvalid(status.avatarType)) {
                    SFBridgeManager.send(1092);
                    showCheckingDialog(status.estimateTime);
                }
                return true;
            case 2:
                RealVerifySuccessDialog dialog = new RealVerifySuccessDialog(getContext(), status.creditUpgrade, 2, true, false);
                dialog.show();
                return true;
            case 3:
                if (execute) {

                    // Reasons 2 and 4 are avatar problems and are reported straight away; any
                    // other reason goes through the full status checks, which may start a new
                    // attempt.
                    if (status.failReason == 2
                            || status.failReason == 4) {
                        handleFailReason(status.failReason, false);
                    } else {
                        handleStatus(status);
                    }
                } else {
                    // On the silent fetch only avatar-related failures are reported, so opening
                    // the screen never starts a verification by itself.
                    if (status.failReason == 2
                            || status.failReason == 4) {
                        handleFailReason(status.failReason, false);
                    }
                }
                return true;
            default:
                if (!execute) {
                    //校验用户头像状态
                    isAvatarInvalid(status.avatarType);
                } else {
                    handleStatus(status);
                }
        }
        return false;
    }

    /**
     * Treats avatarType "2" or "3" as unusable, and shows the avatar failure dialog as a side
     * effect. Null and any other value pass, because equals is called on the literal.
     */
    private boolean isAvatarInvalid(String status) {
        if ("3".equals(status) || "2".equals(status)) {
            showAvatarFailDialog(null, ResUtil.getString(R.string.real_photo_verify_failed_avatar_verify_fail));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the cached profile only. realManVerifyStatus 2 and idCardVerifyStatus 1 each show
     * their own toast and return true, which stops both the first fetch and toVerify. A missing
     * profile returns false.
     */
    private boolean checkAlreadyVerified() {
        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        int authStatus = 0;
        if (pageInfo != null) {
            authStatus = pageInfo.realManVerifyStatus;
            TextUtils.isEmpty(pageInfo.avatarType);
        }
        if (authStatus == 2) {
            CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.cert_realphoto_complete);
            return true;
        }
        if (UserInfoManager.getManager().getUserPageInfo() != null
                && UserInfoManager.getManager().getUserPageInfo().idCardVerifyStatus == 1) {
            CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.certification_id_to_realphoto);
            return true;
        }
        return false;
    }

    /**
     * 请求认证结果回调
     */
    private void requestVerifyResult() {
        // Created lazily on first use and reused for later requests.
        if (verifyProgressDialog == null) {
            verifyProgressDialog = new CustomProgressDialog(getContext());
            verifyProgressDialog.setMessageText("认证中");
            verifyProgressDialog.setCanceledOnTouchOutside(false);
        }
        verifyProgressDialog.show();
        // Captured before the request so that dispatchResult can measure how long the dialog has
        // been showing.
        final long startTime = System.currentTimeMillis();
        HTRetrofitApi.getService().matchRealVerify("", 1, 1)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBaseData<RealVerifyResult>>(this) {

                    @Override
                    public void onSuccess(JSONBaseData<RealVerifyResult> data) {
                        super.onSuccess(data);
                        dispatchResult(data, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dispatchResult(null, e);
                    }

                    // keeps the loading dialog visible for at least 3 seconds
                    public void dispatchResult(final JSONBaseData<RealVerifyResult> data, final Throwable error) {
                        // Example: a reply after 1200 ms gives toDelay 1800, so the result is
                        // posted 1800 ms later. A reply after 3500 ms gives -500 and is handled at
                        // once. A value of 3000 or more can only come from the clock going
                        // backwards, and it is also handled at once.
                        long toDelay = 3000 - (System.currentTimeMillis() - startTime);
                        if (toDelay > 0 && toDelay < 3000) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleResult(data, error);
                                }
                            }, toDelay);
                        } else {
                            handleResult(data, error);
                        }
                    }

                    public void handleResult(JSONBaseData<RealVerifyResult> data, Throwable error) {
                        // 回调隐藏loading
                        verifyProgressDialog.dismiss();
                        if (error == null) {
                            // data is not null here, because dispatchResult passes a null error
                            // only from onSuccess, together with its data.
                            if (data.isSuccess()) {
                                handleVerifyResult(data.getData());
                            } else {
                                ToastUtils.showBaseErrorToast(data);
                            }
                        } else {
                            ToastUtils.showThrowableToast(error);
                        }
                    }
                });
    }

    /**
     * execute true shows the progress dialog before the in-flight guard. If the user taps verify
     * while the silent first request is still running, no new request starts: the running
     * request's response is handled with pendingCheck set, and its onComplete dismisses the
     * dialog.
     */
    private void fetchStatus(final boolean execute) {
        if (execute) {
            if (progressDialog == null) {
                progressDialog = new CustomProgressDialog(getContext());
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.show();
        }
        if (statusRequesting) return;
        statusRequesting = true;
        HTRetrofitApi.getService().getRealVerifyStatus()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<JSONBaseData<RealVerifyStatus>>(this) {
                    @Override
                    public void onSuccess(JSONBaseData<RealVerifyStatus> data) {
                        super.onSuccess(data);
                        if (data.isSuccess()) {
                            verifyStatus = data.getData();
                            // pendingCheck is consumed here, so the response to a user tap runs
                            // the full flow and is not repeated on later fetches.
                            if (pendingCheck) {
                                pendingCheck = false;
                                handleStatusResult(verifyStatus, true);
                            } else {
                                handleStatusResult(verifyStatus, false);
                            }
                            // After a server status, the tips take their layout from hasFaceCheck
                            // rather than from the cached profile flag used at start-up.
                            updateTipView(verifyStatus.hasFaceCheck);
                        } else if (execute) {
                            ToastUtils.showBaseErrorToast(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (execute) {
                            ToastUtils.showNetworkError();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The in-flight guard and the dialog are reset only here, not in onSuccess
                        // or onError.
                        super.onComplete();
                        statusRequesting = false;
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                });
    }

    /**
     * Tip dialog that leaves the screen open; a null message falls back to the default text in
     * showTipDialog.
     */
    private void showFailCountDialog(String message) {
        showTipDialog(message, false);
    }

    private String passThrough(String message) {
        return message;
    }

    /**
     * A null message uses the built-in prompt to verify again. With finish true the button closes
     * the activity; with finish false it gets no listener.
     */
    private void showTipDialog(String message, final boolean finish) {
        if (message == null) {
            message = "还未完成面容识别检测\n请重新认证";
        }
        CustomDialog dialog = createDialog();
        message = passThrough(message);
        dialog.setMessage(message);
        dialog.setRightButtonText("好的", !finish ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        dialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
        dialog.show();
    }

    private void showVerifyFailed(String message) {
        showFailDialog(message, ResUtil.getString(R.string.real_photo_verify_failed));
    }

    /**
     * Shown when the user taps verify without agreeing. Choosing agree records the agreement and
     * calls toVerify again, which now passes the agreement check; cancelling only closes the
     * dialog.
     */
    private void showDontAgreementDialog() {
        final CustomDialog agreementDialog = createDialog();
        agreementDialog.setMessage(agreementTextBuilder());
        agreementDialog.setMessageMovementMethod(LinkMovementMethod.getInstance());
        agreementDialog.setLeftButtonText("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        agreementDialog.setRightButtonText("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                agreementDialog.dismiss();
                doAgreement(true);
                toVerify();
            }
        });
        agreementDialog.show();
    }

    /**
     * The checks run in order: already verified (toast and stop), then agreement (dialog and
     * stop), then a status fetch marked as user-triggered.
     */
    private void toVerify() {
        if (checkAlreadyVerified()) return;
        if (!agreementText.isSelected()) {
            showDontAgreementDialog();
            return;
        }
        pendingCheck = true;
        fetchStatus(true);
    }

    /**
     * A null message falls back to the generic not-passed text, and a null title leaves the dialog
     * without a title; the button only closes the dialog.
     */
    private void showFailDialog(String message, String title) {
        CustomDialog dialog = createDialog();
        if (message == null) {
            message = ResUtil.getString(R.string.real_photo_verify_failed_not_pass);
        }
        if (title != null) dialog.setDialogTitle(title);
        message = passThrough(message);
        dialog.setMessage(message);
        dialog.setRightButtonText("好的", null);
        dialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
        dialog.show();
    }

    /**
     * estimateTime is formatted by MessageUtils and inserted into the checking message; the button
     * closes the screen, since nothing more can be done until the review ends.
     */
    private void showCheckingDialog(long estimateTime) {
        String timeString = MessageUtils.formatScheduleTime(estimateTime);
        String message = ResUtil.getFormattedString(R.string.real_photo_verify_checking, timeString);
        CustomDialog dialog = createDialog();
        message = passThrough(message);
        dialog.setMessage(message);
        dialog.setRightButtonText("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        dialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
        dialog.show();
    }

    /**
     * Rebuilds the whole checkbox line. The [icon] placeholder is replaced by a 12dp selected or
     * unselected icon, followed by the agreement sentence and a note. LinkMovementMethod keeps the
     * policy link clickable. A tap anywhere else on the text toggles the agreement, and the
     * listener is set again on each rebuild.
     */
    private void updateAgreementText() {
        Drawable drawable = ResUtil.getDrawable(agreementText.isSelected() ? R.drawable.svip_renew_agree_selected : R.drawable.svip_renew_agree_unselect);
        drawable.setBounds(0, 0, DpAndPxUtils.dpToPx(12), DpAndPxUtils.dpToPx(12));
        VerticalImageSpan iconSpan = new VerticalImageSpan(drawable);
        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.appendWithSpans("[icon]", iconSpan);
        builder.append(" ");

        builder.append(agreementTextBuilder());
        builder.append("。面容识别内容仅用于认证，不会在您的资料中展示，请放心认证。");

        agreementText.setText(builder.getText());
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAgreement(!agreementText.isSelected());
            }

        });
    }

    /**
     * The left button closes the screen. The right button keeps this dialog in avatarDialog before
     * opening face settings, so the settings result can show it again or dismiss it.
     */
    private void showAvatarFailDialog(String title, String message) {
        final CustomDialog dialog = createDialog();
        if (title != null) dialog.setDialogTitle(title);
        message = passThrough(message);
        dialog.setMessage(message);
        dialog.setLeftButtonText("暂不认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        dialog.setRightButtonText("上传头像", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                avatarDialog = dialog;
                openFaceSettings();
            }
        });
        dialog.show();
    }

    /**
     * Opened from the avatar, from the tip link or from the avatar failure dialog; only the last
     * of these sets avatarDialog. Result code 2139 means the settings screen returned data. An
     * optional message shows a task-complete dialog, and the returned image URL is loaded into the
     * avatar.
     */
    private void openFaceSettings() {
        Router.build("/settings/face").navigateForResult(getActivity(), new ResultAction() {

            @Override
            public void onResult(int resultCode, Intent result) {
                if (resultCode == 2139) {
                    String message = result.getStringExtra("msg");
                    if (!TextUtils.isEmpty(message)) {
                        ProfileTaskHelper.showTaskCompleteDialog(getActivity(), message, true);
                    }
                    String image = result.getStringExtra("result");
                    Builder builder = ImageLoaderApi.Default.fromContext(getContext());
                    builder.setUrl(image);
                    builder.into(avatarView);
                    // With no new image the failure dialog is shown again, and with one it is
                    // dismissed; any other result code also shows it again.
                    if (avatarDialog != null) {
                        if (image == null) {
                            avatarDialog.show();
                        } else {
                            avatarDialog.dismiss();
                        }
                    }
                } else {
                    if (avatarDialog != null) {
                        avatarDialog.show();
                    }
                }
                // Cleared after every result, so a later settings trip opened from the avatar
                // never touches an old dialog.
                avatarDialog = null;
            }
        });
    }

    /**
     * Verified users see one centered line without a number. Everyone else sees a left-aligned
     * line numbered 1. and a second line about poor lighting. The modify-avatar link opens face
     * settings either way.
     */
    private void updateTipView(boolean verified) {
        descText.setVisibility(View.VISIBLE);
        descText2.setVisibility(View.GONE);
        descText.setGravity(Gravity.CENTER);
        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.append(verified ? "" : "1.");
        builder.append("请确保头像是本人，五官清晰可见。");
        builder.appendWithSpans("修改头像", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openFaceSettings();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#ff6ab1ff"));
                ds.setUnderlineText(true);
            }
        });
        descText.setText(builder.getText());
        descText.setMovementMethod(LinkMovementMethod.getInstance());
        if (!verified) {
            descText.setGravity(Gravity.LEFT);
            descText.setVisibility(View.VISIBLE);
            descText2.setVisibility(View.VISIBLE);
            descText2.setText("2.请勿在昏暗处进行面容识别，光线不足会导致认证失败。");
        }
    }

    /**
     * 活体检测结果回传
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) { // 调用sdk返回结果
            if (resultCode != Activity.RESULT_OK) {
                showFailCountDialog(null);
            } else {
                final RealVerifyClientResult result = (RealVerifyClientResult) data.getSerializableExtra("result");
                if (result == null) {
                    showFailCountDialog(null);
                    return;
                }
                switch (result.code) {
                    case 1:
                        if (result.getVerifyResult() == null) {
                            showVerifyFailed(null);
                        } else {
                            handleVerifyResult(result.getVerifyResult());
                        }
                        break;
                    case 4:
                        showFailDialog(result.getErrorFormatMessage(), null);
                        break;
                    case 2:
                        showFailDialog(ResUtil.getString(R.string.real_verify_error_tip), ResUtil.getString(R.string.real_verify_error_title));
                        break;
                    default:
                        showFailCountDialog(null);
                }
            }
        }
    }

    /**
     * The screen closes at once when it was opened without an arguments bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            finishActivity();
        }
    }
}
