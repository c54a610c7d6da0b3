/*
 * Runs the SMS-captcha phone login screen. It reads the phone number and flags from the arguments,
 * asks URSdk to send an SMS code, shows a countdown through CaptchaModel, and submits the code
 * once the input field reports it is complete. SDK results come back through
 * SdkCaptchaLoginCallBack, which holds the fragment weakly. A verified code hands the number, app
 * id and token to the phone login presenter, and the user-info presenter's view callbacks are
 * forwarded to LoginUserInfoView. onViewCreated must run first, because it creates the model,
 * presenters and SDK callback that the other methods use without null checks.
 */
package com.netease.huatian.module.sso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginUserInfoContract;
import com.netease.huatian.module.sso.contract.PhoneLoginContract;
import com.netease.huatian.module.sso.model.CaptchaModel;
import com.netease.huatian.module.sso.presenter.LoginUserInfoPresenter;
import com.netease.huatian.module.sso.presenter.PhoneLoginPresenter;
import com.netease.huatian.module.sso.widget.VerificationCodeEditText;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.util.Trace;

import java.lang.ref.WeakReference;

/**
 * One instance takes four roles: click listener, code-input listener, and view for both the
 * phone-login and the user-info presenters.
 */
public class PhoneCaptchaLoginFragment extends BaseFragment implements View.OnClickListener, VerificationCodeEditText.OnVerificationCodeChangedListener, LoginUserInfoContract.View, PhoneLoginContract.View {

    private static final String TAG = "PhoneCaptchaLogin";
    /**
     * Read from the "phoneNumber" argument. When it is null, onViewCreated closes the screen
     * before anything else is set up.
     */
    String mMobileNumber;
    VerificationCodeEditText mPhoneNumberET;
    Button mNextButton;
    TextView mCaptchaCountDown;
    Button mGetCaptchaButton;
    /**
     * One-shot flag for the automatic request. updateCaptchaStatus clears it before calling
     * requestCaptcha, so later passes through that method do not send a second request.
     */
    boolean mRequestCaptcha;
    CaptchaModel mCaptchaModel;
    PhoneLoginContract.Presenter mPhoneLoginPresenter;
    /**
     * Decides whether the change-login-method text is shown with a color selector or hidden.
     */
    boolean mCanUsePwd;
    LoginUserInfoPresenter mLoginUserInfoPresenter;
    LoginUserInfoView mLoginUserInfoView;
    /**
     * Drives the countdown UI. A positive value such as 42 only rewrites the label with 42. A
     * value of 0 re-enables the button with the "get again" text and swaps it back in for the
     * label.
     */
    private CaptchaModel.CountDownCallback mCountDownCallback = new CaptchaModel.CountDownCallback() {

        @Override
        public void onCountDown(int seconds) {
            if (seconds == 0) {
                mGetCaptchaButton.setEnabled(true);
                mGetCaptchaButton.setText(R.string.verification_get_repeat);
                mGetCaptchaButton.setVisibility(View.VISIBLE);
                mCaptchaCountDown.setVisibility(View.GONE);
            } else {
                mCaptchaCountDown.setText(ResUtil.getFormattedString(R.string.verification_count_down, seconds));
            }
        }
    };
    /**
     * Stays null until onViewCreated, so requestCaptcha and validateCaptcha must not run earlier.
     */
    PhoneCaptchaLoginFragment.SdkCaptchaLoginCallBack mSdkCaptchaLoginCallBack;

    public PhoneCaptchaLoginFragment() {

    }

    /**
     * Arguments for a first-time entry. The keys must match the ones read in onViewCreated, and
     * requestCaptcha true makes the screen send a code on open when no countdown is running.
     */
    public static Bundle getBundle(String phoneNumber, boolean requestCaptcha, boolean canUsePwd) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putBoolean("requestCaptcha", requestCaptcha);
        bundle.putBoolean("canUsePwd", canUsePwd);
        return bundle;
    }

    /**
     * Builds a fresh SDK client on each call and passes the same callback object as both the
     * result callback and the progress listener. The outcome arrives in onSuccess or onError with
     * api AQUIRE_SMS_CODE.
     */
    private void requestCaptcha() {

        Trace.p(getClass(), "Aquire Sms Code[%s]", mMobileNumber);
        URSdk.customize(SSOUtils.getProductName(), mSdkCaptchaLoginCallBack)
                .setProgress(mSdkCaptchaLoginCallBack)
                .build()
                .aquireSmsCode(mMobileNumber, null);
    }


    /**
     * Shakes the code field by moving it between 0 and -12 px on x for 33 ms, repeated 6 times in
     * reverse mode. That is 7 passes, about 231 ms, after which the entered code is cleared.
     */
    private void setEditError() {
        final TranslateAnimation animation = new TranslateAnimation(0, -12, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(33);
        animation.setRepeatCount(6);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPhoneNumberET.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mPhoneNumberET.startAnimation(animation);
        KeyBoardUtil.toggleKeyBoard(getActivity());
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = SingleFragmentHelper.createIntentByName(context, PhoneCaptchaLoginFragment.class.getName(), "PhoneCaptchaLoginFragment", bundle, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a dialog with the unlock code and number. Confirming opens the SMS composer addressed
     * to that number with the code as the body. Any exception, such as no app handling the intent,
     * is only logged.
     */
    private void unlockCaptcha(final String unlockCode, final String number) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessage(ResUtil.getFormattedString(R.string.verification_unlock, unlockCode, number));
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("sms_body", unlockCode);
                    startActivity(intent);
                } catch (Exception e) {
                    L.error(e);
                }
            }
        });
        dialog.setLeftButton(R.string.skip, null);
        dialog.show();
    }

    /**
     * Has two paths. If the arguments carry hasRequestCaptcha, the result of a request already
     * sent elsewhere is replayed: errors get the same treatment as in onError, and code 0 starts a
     * 60-second countdown. Otherwise a countdown still running in CaptchaModel resumes, or, if
     * none is running, the one-shot automatic request is sent.
     */
    private void updateCaptchaStatus() {
        boolean hasRequest = false;
        int code = -1;
        if (getArguments() != null) {
            final Bundle args = getArguments();
            hasRequest = args.getBoolean("hasRequestCaptcha", false);
            if (hasRequest) {
                code = args.getInt("code", -1);
                // A true return means SSOUtils has already dealt with the code. Of the remaining
                // codes only 411, 412 and 413 produce UI here. Any other non-zero code shows
                // nothing and starts no countdown.
                if (!SSOUtils.handleErrorCode(getActivity(), code)) {
                    if (code == 411) {
                        unlockCaptcha(args.getString("unlockCode"), args.getString("unlockNumber"));
                    } else if (code == 412 || code == 413) {
                        String msg;
                        if (code == 413) {
                            // Code 413 uses fixed text instead of the SSOUtils lookup.
                            msg = "请求验证码超过了次数限制";
                        } else {
                            msg = SSOUtils.getErrorMessage(code);
                        }
                        // Fallback text for when the lookup has no message for the code.
                        if (msg == null) {
                            msg = "获取短信验证码失败";
                        }
                        CustomToast.showThrottledShortText(getContext(), msg);
                    }
                }
            }
        }
        if (hasRequest) {
            if (code == 0) {
                updateCaptchaStatus(60);
            }
        } else {
            // A remaining value above 0 means an earlier countdown is still active, so the request
            // is not repeated.
            int seconds = mCaptchaModel.getRemainingSeconds();
            if (seconds > 0) {
                updateCaptchaStatus(seconds);
            } else if (mRequestCaptcha) {
                mRequestCaptcha = false;
                requestCaptcha();
            }
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_phone_captcha_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments mMobileNumber stays null, which leads to the early exit below.
        Bundle args = getArguments();
        if (args != null) {
            mMobileNumber = args.getString("phoneNumber");
            mRequestCaptcha = args.getBoolean("requestCaptcha", false);
            mCanUsePwd = args.getBoolean("canUsePwd", false);
        }
        // Returning here leaves the model and presenters null, which is why onDestroy null-checks
        // mCaptchaModel.
        if (mMobileNumber == null) {
            onBackClick();
            return;
        }
        mCaptchaModel = new CaptchaModel(mCountDownCallback);
        mPhoneLoginPresenter = new PhoneLoginPresenter(this);
        mLoginUserInfoPresenter = new LoginUserInfoPresenter(getContext(), this);
        mLoginUserInfoView = new LoginUserInfoView(this);
        mSdkCaptchaLoginCallBack = new SdkCaptchaLoginCallBack(this);
        // Runs before initViews, which can send a captcha request straight away through
        // updateCaptchaStatus.
        SSOUtils.init();
        initViews(view);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initViews(View rootView) {
        // Makes the soft keyboard resize the window so the code field and buttons stay on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPhoneNumberET = (VerificationCodeEditText) rootView.findViewById(R.id.et_phone_number);
        mNextButton = (Button) rootView.findViewById(R.id.btn_complete);
        mGetCaptchaButton = (Button) rootView.findViewById(R.id.btn_get_captcha);
        mCaptchaCountDown = (TextView) rootView.findViewById(R.id.tv_captcha_count_down);
        TextView changeMethodTextView = (TextView) rootView.findViewById(R.id.tv_change_login_method);
        if (mCanUsePwd) {
            SelectorUtil.applyTextColorSelector(changeMethodTextView);
        } else {
            changeMethodTextView.setVisibility(View.GONE);
        }
        // The button styling is built in code. The normal state has a white fill, a 1 dp stroke
        // and a 25 dp corner radius. The pressed state has the same stroke and radius with a fill
        // of the stroke color at 0.1 alpha.
        mGetCaptchaButton.setTextColor(Color.parseColor("#FF6B5F"));
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(Color.WHITE);
        normalDrawable.setStroke(Utils.dipToPxSystem(1.0f), Color.parseColor("#FF6B5F"), 0, 0);
        normalDrawable.setCornerRadius(Utils.dipToPxSystem(25.0f));
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(SelectorUtil.withAlpha(Color.parseColor("#FF6B5F"), 0.1f));
        pressedDrawable.setStroke(Utils.dipToPxSystem(1.0f), Color.parseColor("#FF6B5F"), 0, 0);
        pressedDrawable.setCornerRadius(Utils.dipToPxSystem(25.0f));
        mGetCaptchaButton.setBackground(SelectorUtil.createSelector(normalDrawable, pressedDrawable));
        mGetCaptchaButton.setText(R.string.verification_get);

        rootView.findViewById(R.id.base_action_bar_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_get_captcha).setOnClickListener(this);
        mGetCaptchaButton.setOnClickListener(this);
        changeMethodTextView.setOnClickListener(this);

        mPhoneNumberET.setOnVerificationCodeChangedListener(this);
        ((TextView) rootView.findViewById(R.id.tv_phone)).setText(mMobileNumber);

        // Resets the default state first, because updateCaptchaStatus below may switch to the
        // countdown label.
        mGetCaptchaButton.setVisibility(View.VISIBLE);
        mCaptchaCountDown.setVisibility(View.GONE);
        updateCaptchaStatus();
    }

    /**
     * Hides and disables the button, then sets the label to the starting seconds right away so it
     * is not blank before the model's first tick. It then starts the model from that value.
     */
    private void updateCaptchaStatus(int seconds) {
        mGetCaptchaButton.setEnabled(false);
        mGetCaptchaButton.setVisibility(View.GONE);
        mCaptchaCountDown.setVisibility(View.VISIBLE);
        mCaptchaCountDown.setText(ResUtil.getFormattedString(R.string.verification_count_down, seconds));
        mCaptchaModel.start(seconds);
    }

    /**
     * Hides the keyboard and sends the code for checking. The result returns under
     * VERTIFY_SMS_CODE.
     */
    private void validateCaptcha(String captcha) {
        KeyBoardUtil.hideKeyBoardImmediately(getActivity());
        Trace.p(getClass(), "Vertify Sms Code[%s]", captcha);
        URSdk.customize(SSOUtils.getProductName(), mSdkCaptchaLoginCallBack)
                .setProgress(mSdkCaptchaLoginCallBack)
                .build()
                .vertifySmsCode(mMobileNumber, captcha, null);

    }

    /**
     * Reads the app id and token from the SSOUtils singleton and passes them, with the number and
     * true, to the presenter. The flow continues in onCheckTokenComplete.
     */
    private void validateCaptchaSuccess() {
        mPhoneLoginPresenter.login(mMobileNumber, SSOUtils.getInstance().getAppId(), SSOUtils.getInstance().getToken(), true);
        CustomToast.showThrottledShortToast(getContext(), R.string.verification_validate_succeeded);
    }

    /**
     * Stops the countdown so the callback does not touch views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCaptchaModel != null) {
            mCaptchaModel.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_action_bar_back:
                onBackClick();
                break;
            // Opens the password login screen for the same number, then closes this one.
            case R.id.tv_change_login_method:
                PhonePwdLoginFragment.start(getContext(), PhonePwdLoginFragment.getBundle(mMobileNumber));
                onBackClick();
                break;
            // Manual request. The button is disabled and hidden while a countdown runs, so it only
            // reacts after the countdown ends.
            case R.id.btn_get_captcha:
                requestCaptcha();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
        // This empty method is intend for implements onVerCodeChanged
    }

    /**
     * Called by VerificationCodeEditText when the full code has been typed. This is the only path
     * to verification.
     */
    @Override
    public void onInputCompleted(CharSequence code) {
        validateCaptcha(code.toString());
    }

    /**
     * Guards against the fragment already being detached from its activity.
     */
    public void onPhoneVCLoginFinish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Like the methods below, this forwards the user-info presenter's result to LoginUserInfoView.
     */
    @Override
    public void onRequestUserInfoComplete() {
        mLoginUserInfoView.onRequestUserInfoComplete();
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        mLoginUserInfoView.showErrorMsg(errorMsg);
    }

    @Override
    public void showErrorMsg(int errorMsgId) {
        mLoginUserInfoView.showErrorMsg(errorMsgId);
    }

    @Override
    public void forbidden(String forbiddenText) {
        mLoginUserInfoView.forbidden(forbiddenText);
    }

    @Override
    public void finishLogin() {
        mLoginUserInfoView.finishLogin();
    }

    @Override
    public void toHappyEventShare(int eventType, String shareExtInfo) {
        mLoginUserInfoView.toHappyEventShare(eventType, shareExtInfo);
    }

    @Override
    public void toCompleteUserInfo(int status, int sexIsChanged) {
        mLoginUserInfoView.toCompleteUserInfo(status, sexIsChanged);
    }

    /**
     * Only a successful bean with no exception goes on to load user info. Otherwise the loading
     * dialog is hidden and no message is shown here.
     */
    @Override
    public void onCheckTokenComplete(SSOBean ssoBean, Exception e) {
        if (e == null && (ssoBean != null && ssoBean.isSuccess())) {
            mLoginUserInfoPresenter.loadUserInfo(ssoBean);
        } else {
            showLoadingDialog(false, false);
        }
    }

    @Override
    public void toMainPage() {
        mLoginUserInfoView.toMainPage();
    }

    /**
     * Arguments for entering after another screen has already requested a code. hasRequestCaptcha
     * makes updateCaptchaStatus replay the given code instead of requesting again, and mCanUsePwd
     * reads as false for these arguments.
     */
    public static Bundle getBundle(String phoneNumber, int code, String unlockCode, String unlockNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putBoolean("cansePwd", false);
        bundle.putBoolean("hasRequestCaptcha", true);
        bundle.putInt("code", code);
        bundle.putString("unlockCode", unlockCode);
        bundle.putString("unlockNumber", unlockNumber);
        return bundle;
    }

    /**
     * Static, with a WeakReference, so a pending SDK call does not keep the fragment alive. Every
     * callback drops its event if the fragment has been collected or is not visible.
     */
    private static class SdkCaptchaLoginCallBack implements URSAPICallback, Progress {

        WeakReference<PhoneCaptchaLoginFragment> fragmentRef;

        public SdkCaptchaLoginCallBack(PhoneCaptchaLoginFragment fragment) {
            this.fragmentRef = new WeakReference<PhoneCaptchaLoginFragment>(fragment);
        }

        @Override
        public void onError(URSAPI api, int type, int code, String shortMsg, Object detail, Object tag) {
            final PhoneCaptchaLoginFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            // The loading dialog is hidden for every error before branching on the API.
            fragment.showLoadingDialog(false, false);
            Trace.p(SdkCaptchaLoginCallBack.class, "[%s Error] ErrorType:%s, Code:%s, Message:%s, Tag:%s", api, URSException.typeDescription(type), code, detail, tag);
            boolean isHandle = false;
            // Each error is reported to statistics with its code and detail text, whether or not
            // it is handled below.
            SendStatistic.reportEvent("login_verify_error", "user_login", new ResponseElkBean().setResponseCode(String.valueOf(code)).setErrmsg(String.valueOf(detail)));
            switch (api) {
                case AQUIRE_SMS_CODE:
                    if (SSOUtils.handleErrorCode(fragment.getActivity(), code)) {
                        break;
                    }
                    // For 411 the detail is cast to SmsUnlockCode to get the number and code that
                    // the unlock dialog needs.
                    if (code == 411) {
                        SmsUnlockCode unlockCode = (SmsUnlockCode) detail;
                        Trace.p(SdkCaptchaLoginCallBack.class, "需要上行解锁码 Number:[%s], Code[%s]", unlockCode.getNumber(), unlockCode.getUnlockCode());
                        fragment.unlockCaptcha(unlockCode.getUnlockCode(), unlockCode.getNumber());
                        isHandle = true;
                    }
                    // Any code not handled above gets a toast: fixed text for 413, the SSOUtils
                    // message otherwise, and the generic text when the lookup returns null.
                    if (!isHandle) {
                        String msg;
                        if (code == 413) {
                            msg = "请求验证码超过了次数限制";
                        } else {
                            msg = SSOUtils.getErrorMessage(code);
                        }
                        if (msg == null) {
                            msg = "获取短信验证码失败";
                        }
                        CustomToast.showThrottledShortText(fragment.getContext(), msg);
                    }
                    break;
                case VERTIFY_SMS_CODE:
                    // 短信验证码验证
                    Trace.p(SdkCaptchaLoginCallBack.class, "短信验证失败[%s]:%s", code, detail);
                    if (SSOUtils.handleErrorCode(fragment.getActivity(), code)) {
                        break;
                    }
                    String msg;
                    // In the verify branch, 413 maps to a different fixed text from the one in the
                    // acquire branch.
                    if (code == 413) {
                        msg = "验证码不正确";
                    } else {
                        msg = SSOUtils.getErrorMessage(code);
                    }
                    if (msg == null) {
                        msg = "短信验证失败";
                    }
                    CustomToast.showThrottledShortText(fragment.getContext(), msg);
                    // The shake runs after the toast and then clears the field, so the user can
                    // type the code again.
                    fragment.setEditError();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(URSAPI api, Object msg, Object tag) {
            PhoneCaptchaLoginFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            Trace.p(SdkCaptchaLoginCallBack.class, "[%s Success] Response:%s, Tag:%s", api, msg == null ? "Response Not Accessiable" : msg, tag);
            switch (api) {
                case AQUIRE_SMS_CODE:
                    // The loading dialog is hidden only for the acquire result. A verify success
                    // leaves it up while login continues, and onCheckTokenComplete hides it on
                    // failure.
                    fragment.showLoadingDialog(false, false);
                    CustomToast.showThrottledShortToast(fragment.getContext(), R.string.verification_get_succeeded);
                    KeyBoardUtil.toggleKeyBoard(fragment.getActivity());
                    // Starts the same 60-second countdown that the replayed code 0 starts in
                    // updateCaptchaStatus.
                    fragment.updateCaptchaStatus(60);
                    break;
                case VERTIFY_SMS_CODE:
                    // 短信验证码验证
                    fragment.validateCaptchaSuccess();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgress() {
            PhoneCaptchaLoginFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            fragment.showLoadingDialog(true, false);
        }

        @Override
        public void onDone(boolean success) {

        }

    }
}
