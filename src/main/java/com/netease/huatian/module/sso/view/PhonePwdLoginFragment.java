/*
 * Runs the password step of phone-number login: the number arrives in the arguments under
 * "phoneNumber" and the user types only the password. A Done key press or the complete button
 * trims the password and passes it to the login SDK through login(), with SdkPwdLoginCallBack
 * receiving progress, success and error. On SDK success, validatePwdSuccess hands the number, app
 * id and SSO token to mPhoneLoginPresenter; onCheckTokenComplete then asks mLoginUserInfoPresenter
 * to load user info. Every later view callback is forwarded to mLoginUserInfoView. Presenters,
 * callback and views are created in onViewCreated, so that method must run before any login can
 * start.
 */
package com.netease.huatian.module.sso.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginUserInfoContract;
import com.netease.huatian.module.sso.contract.PhoneLoginContract;
import com.netease.huatian.module.sso.presenter.LoginUserInfoPresenter;
import com.netease.huatian.module.sso.presenter.PhoneLoginPresenter;
import com.netease.huatian.module.sso.widget.CleanablePwdText;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.util.Trace;

import java.lang.ref.WeakReference;

/**
 * 手机号密码登录页
 */
public class PhonePwdLoginFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher,
        PhoneLoginContract.View,
        LoginUserInfoContract.View {

    /**
     * Inner EditText of mCleanableEditText; its text is the password read by goToNext and watched
     * by onTextChanged.
     */
    EditText mPhonePwdET;

    CleanablePwdText mCleanableEditText;

    Button mNextButton;

    /**
     * Number taken from the arguments; if it is null, onViewCreated closes the page before any
     * other field is set.
     */
    String mMobileNumber;

    PhoneLoginContract.Presenter mPhoneLoginPresenter;

    LoginUserInfoContract.Presenter mLoginUserInfoPresenter;

    LoginUserInfoView mLoginUserInfoView;

    /**
     * Holds the fragment only through a WeakReference, so the SDK keeping this callback does not
     * keep the fragment alive.
     */
    SdkPwdLoginCallBack mSdkPwdLoginCallBack;

    /**
     * Trims before sending, so "  abc " is submitted as "abc"; input is already capped at 30
     * characters by the filter set in initViews.
     */
    private void goToNext() {
        String phonePwd = mPhonePwdET.getText().toString().trim();
        login(mMobileNumber, phonePwd);
    }

    /**
     * 登录成功
     */
    @Override
    public void finishLogin() {
        // Each contract view method from here down delegates to LoginUserInfoView, so the
        // post-login steps live there, not in this fragment.
        mLoginUserInfoView.finishLogin();
    }

    @Override
    public void forbidden(String msg) {
        mLoginUserInfoView.forbidden(msg);
    }

    private void forgetPassword() {
        // 初始一下，以便web页面使用
        URSdk.attach(SSOUtils.getProductName(), null).requestInitMobApp();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url",
                String.format("https://account.example/yd/appin?module=offlinePasswordFind&id=%s",
                        SSOUtils.getInstance().getAppId()));
        bundle.putString("bundle_title", getString(R.string.forget_password_title));
        bundle.putBoolean("bundle_back_direct", true);

        // Opens the password-recovery web page in a BaseFragmentActivity hosting
        // SimpleWebFragment; this page stays on the back stack underneath.
        startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                SimpleWebFragment.class.getName(),
                "SimpleWebFragment",
                bundle, null, BaseFragmentActivity.class));
    }

    /**
     * Builds the arguments this fragment reads in onViewCreated; the key must match "phoneNumber"
     * there or the page closes at once.
     */
    public static Bundle getBundle(String mobileNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mobileNumber);
        return bundle;
    }

    @Override
    public void initViews(View view) {
        // Resize mode lets the layout shrink above the soft keyboard, keeping the complete button
        // visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mCleanableEditText = (CleanablePwdText) view.findViewById(R.id.et_phone_number);
        mPhonePwdET = mCleanableEditText.getEditText();
        // Starts as Done; onTextChanged later switches it between Done and None as the field fills
        // or empties.
        mPhonePwdET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mPhonePwdET.setLines(1);

        // Limits the password to 30 characters; longer typing or pastes are cut off by the filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(30)};
        mPhonePwdET.setFilters(filters);

        mPhonePwdET.addTextChangedListener(this);

        mPhonePwdET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    goToNext();
                }
                // Returning false keeps the editor's default Done handling, so the keyboard still
                // reacts normally after goToNext runs.
                return false;
            }
        });

        mNextButton = (Button) view.findViewById(R.id.btn_complete);

        TextView changeLoginWay = (TextView) view.findViewById(R.id.tv_change_login_method);
        TextView forgetPwd = (TextView) view.findViewById(R.id.tv_forget_pwd);

        SelectorUtil.applyTextColorSelector(changeLoginWay);
        SelectorUtil.applyTextColorSelector(forgetPwd);

        TextView phoneTextView = (TextView) view.findViewById(R.id.tv_phone);
        // Shows the number the password is being entered for; it cannot be edited on this page.
        phoneTextView.setText(mMobileNumber);
        // 返回按钮
        view.findViewById(R.id.base_action_bar_back).setOnClickListener(this);
        // 使用更多方式
        changeLoginWay.setOnClickListener(this);
        // 忘记密码
        forgetPwd.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
    }

    /**
     * Builds a mobile-account login request and sends it through the SDK; the same callback object
     * is passed as both result listener and progress listener, so onProgress shows the loading
     * dialog and onSuccess or onError ends it.
     */
    public void login(String phoneNumber, String password) {

        LoginOptions options = new LoginOptions(LoginOptions.AccountType.MOBILE);

        // Only logs the option flags for tracing; the options object is not otherwise changed
        // here.
        Trace.p(getClass(), "LoginOptions:abnormal flag:%s, query leak:%s",
                options.abnormalQueryFlag,
                options.leakQueryFlag);

        URSAPICallback callback = mSdkPwdLoginCallBack;
        URSdk.customize(SSOUtils.getProductName(), callback)
                .setProgress(mSdkPwdLoginCallBack)
                .build()
                .requestURSLogin(phoneNumber, password, options, null);
    }


    @Override
    public void onCheckTokenComplete(SSOBean bean, Exception e) {
        // Any of a thrown error, a missing bean or an unsuccessful bean ends the flow here, and
        // the only visible result is that the loading dialog closes.
        if (e != null || bean == null || !bean.isSuccess()) {
            // 校验失败，关闭加载框
            showLoadingDialog(false, false);
            return;
        }

        // Only a successful token check reaches user-info loading, and its results come back
        // through the forwarding methods below.
        mLoginUserInfoPresenter.loadUserInfo(bean);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_action_bar_back) {
            onBackClick();
        } else if (id == R.id.tv_change_login_method) {
            // Opens captcha login for the same number and then closes this page, so Back from
            // captcha login does not return here.
            PhoneCaptchaLoginFragment.start(getContext(), PhoneCaptchaLoginFragment.getBundle(
                    mMobileNumber, false, true));
            onBackClick();
        } else if (id == R.id.tv_forget_pwd) {
            forgetPassword();
        } else if (id == R.id.btn_complete) {
            goToNext();
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_phone_pwd_fragment,
                container, false);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // No separate action bar; the back control is part of the inflated layout and is wired in
        // initViews.
        return null;
    }

    /**
     * getActivity is null once the fragment is detached, so the check avoids finishing a missing
     * activity.
     */
    public void onPhoneVCLoginFinish() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onRequestUserInfoComplete() {
        mLoginUserInfoView.onRequestUserInfoComplete();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the complete button and the Done action in step with the field: any text enables
        // both, an empty field disables the button and switches the action to None, so the Done
        // branch in initViews is not taken.
        if (!TextUtils.isEmpty(s)) {
            mNextButton.setEnabled(true);
            mPhonePwdET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        } else {
            mNextButton.setEnabled(false);
            mPhonePwdET.setImeOptions(EditorInfo.IME_ACTION_NONE);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mMobileNumber = bundle.getString("phoneNumber");
        }
        // Without a number there is nothing to log in with, so the page closes and no presenter,
        // callback or view is set up.
        if (mMobileNumber == null) {
            onBackClick();
            return;
        }

        mPhoneLoginPresenter = new PhoneLoginPresenter(this);
        mLoginUserInfoPresenter = new LoginUserInfoPresenter(getContext(),
                this);
        mLoginUserInfoView = new LoginUserInfoView(this);

        // Created before initViews, which wires buttons that can call login() and use this
        // callback.
        mSdkPwdLoginCallBack = new SdkPwdLoginCallBack(this, mMobileNumber);
        // Runs SSO setup before any login request can be made from the views set up next.
        SSOUtils.init();

        initViews(view);

    }

    private static class SdkPwdLoginCallBack implements Progress, URSAPICallback {
        private String mobileNumber;

        public SdkPwdLoginCallBack(PhonePwdLoginFragment pwdLoginFragment,
                String mobileNumber) {
            fragmentRef = new WeakReference<>(pwdLoginFragment);
            this.mobileNumber = mobileNumber;
        }

        WeakReference<PhonePwdLoginFragment> fragmentRef;

        @Override
        public void onSuccess(URSAPI urs, Object responseText, Object tag) {
            final PhonePwdLoginFragment fragment = fragmentRef.get();
            // Skips all work once the fragment is collected or no longer visible, so a late
            // response never touches a gone UI.
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            // Replaces a null response with a fixed text only for the trace line below.
            if (responseText == null) {
                responseText = "Response Not Accessiable";
            }
            Trace.p(SdkPwdLoginCallBack.class, "[%s Success] Response:%s, Tag:%s", urs,
                    responseText, tag);
            // Only a MOBILE_LOGIN result continues the flow; any other API result just closes the
            // loading dialog.
            switch (urs) {
                case MOBILE_LOGIN:
                    fragment.validatePwdSuccess();
                    break;
                default:
                    fragment.showLoadingDialog(false, false);
                    break;
            }
        }

        @Override
        public void onError(URSAPI urs, int errorType, int errorCode, String message, Object response,
                Object tag) {
            final PhonePwdLoginFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            // The dialog is closed before any error handling, so it also closes for API types the
            // switch ignores.
            fragment.showLoadingDialog(false, false);
            Trace.p(SdkPwdLoginCallBack.class, "[%s Error] ErrorType:%s, Code:%s, Message:%s, " +
                            "Tag:%s", urs, URSException.typeDescription(errorType), errorCode,
                    message, tag);
            switch (urs) {
                case MOBILE_LOGIN:
                    // 未被统一处理的错误码在这里提示
                    if (!SSOUtils.handleErrorCode(fragment.getActivity(), errorCode)) {
                        String errorMessage;
                        // Error 413 gets a fixed password message; every other code not handled by
                        // SSOUtils.handleErrorCode takes the else branch.
                        if (errorCode == 413) {
                            errorMessage = "密码不正确";
                        } else {
                            // For 609 captcha login is opened for the same number, yet this page
                            // stays open and the toast below is still shown.
                            if (errorCode == 609) {
                                // 切换到验证码登录
                                PhoneCaptchaLoginFragment.start(fragment.getContext(),
                                        PhoneCaptchaLoginFragment.getBundle(mobileNumber, false, true));
                            }
                            errorMessage = SSOUtils.getErrorMessage(errorCode);
                        }

                        // Falls back to a generic failure text when SSOUtils has no message for
                        // the code.
                        errorMessage = errorMessage == null ? "登陆失败:" : errorMessage;
                        CustomToast.showThrottledShortText(fragment.getContext(), errorMessage);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgress() {
            final PhonePwdLoginFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            // Shows a loading dialog that onSuccess or onError later closes.
            fragment.showLoadingDialog(true, false);
        }

        /**
         * Left empty; the loading dialog is closed in onSuccess and onError.
         */
        @Override
        public void onDone(boolean bySMS) {
        }
    }

    /**
     * Runs after the SDK accepts the password: sends the number with the app id and token held by
     * SSOUtils to the phone-login presenter, whose answer arrives in onCheckTokenComplete.
     */
    private void validatePwdSuccess() {
        mPhoneLoginPresenter.login(mMobileNumber, SSOUtils.getInstance().getAppId(),
                SSOUtils.getInstance().getToken(), false);
        CustomToast.showThrottledShortToast(getContext(), R.string
                .password_validate_succeeded);
    }

    @Override
    public void showErrorMsg(String msg) {
        mLoginUserInfoView.showErrorMsg(msg);

    }

    @Override
    public void showErrorMsg(int msgid) {
        mLoginUserInfoView.showErrorMsg(msgid);
    }

    @Override
    public void toCompleteUserInfo(int from, int requstCode) {
        mLoginUserInfoView.toCompleteUserInfo(from, requstCode);
    }

    @Override
    public void toMainPage() {
        mLoginUserInfoView.toMainPage();
    }

    @Override
    public void toHappyEventShare(int fragmentId, String url) {
        mLoginUserInfoView.toHappyEventShare(fragmentId, url);
    }

    /**
     * Launches this fragment in its own BaseFragmentActivity; pass a bundle from getBundle so the
     * number is present.
     */
    public static void start(Context context, Bundle bundle) {
        context.startActivity(SingleFragmentHelper.createIntentByName(context,
                PhonePwdLoginFragment.class.getName(), "PhonePwdLoginFragment", bundle,
                null, BaseFragmentActivity.class));
    }
}
