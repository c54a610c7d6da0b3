/*
 * Checks an SMS verification code for a phone number passed in the arguments under "phoneNumber",
 * finishing the activity if it is missing. On open it starts a 60-second countdown without asking
 * for a code, then shows the keyboard once the view is laid out. The get-code button asks
 * PhoneVCPresenter for a new code and, on success, restarts the countdown; CaptchaModel reports
 * each remaining value to countDownCallback, which brings the button back at zero. A completed
 * code goes to presenter.checkCaptcha: success opens ProfilePopFragment with the code type and
 * number, failure toasts, shakes and clears the input.
 */
package com.netease.huatian.module.sso.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.ProfilePopFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.sso.HttpToastUtils;
import com.netease.huatian.module.sso.PhoneVCUtils;
import com.netease.huatian.module.sso.contract.PhoneVCContract;
import com.netease.huatian.module.sso.model.CaptchaModel;
import com.netease.huatian.module.sso.presenter.PhoneVCPresenter;
import com.netease.huatian.module.sso.widget.VerificationCodeEditText;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

/**
 * 手机验证码校验页
 */
public class PhoneVCFragment extends BaseWidgetFragment implements View.OnClickListener,
        VerificationCodeEditText.OnVerificationCodeChangedListener,
        PhoneVCContract.PhoneVCView {

    /**
     * Code entry field; onInputCompleted fires once it is full and sends the code for checking.
     */
    VerificationCodeEditText codeInput;

    /**
     * Hidden while a countdown runs and shown again, with retry text, when the count reaches zero.
     */
    Button getCaptchaButton;

    TextView countDownText;

    String phoneNumber;

    PhoneVCContract.PhoneVCIPresent presenter;

    /**
     * Created in onFragmentViewCreated with countDownCallback; updateCaptchaStatus starts it.
     */
    CaptchaModel captchaModel;
    @Override
    public int getLayoutResId() {
        return R.layout.login_phone_captcha_fragment;
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Sets up the code field, the get-code button style and the listeners; it expects phoneNumber
     * to have been read first because it displays it.
     */
    public void initViews(View vContent) {
        final Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);

        codeInput = (VerificationCodeEditText) vContent.findViewById(R.id.et_phone_number);
        Button completeButton = (Button) vContent.findViewById(R.id.btn_complete);
        getCaptchaButton = (Button) vContent.findViewById(R.id.btn_get_captcha);
        countDownText = (TextView) vContent.findViewById(R.id.tv_captcha_count_down);
        TextView changeLoginMethod = (TextView) vContent.findViewById(R.id.tv_change_login_method);

        // This page offers no other login method, so the control is hidden even though a click
        // listener is attached.
        changeLoginMethod.setVisibility(View.GONE);

        // #FF6B5F
        int color = Color.parseColor("#FF6B5F");
        getCaptchaButton.setTextColor(color);
        // Normal state is white with a 1 dp solid border and 25 dp corners; zero dash width and
        // gap make the border a plain line.
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(Color.WHITE);
        normalDrawable.setStroke(DpAndPxUtils.dpToPx(1), color, 0, 0);
        normalDrawable.setCornerRadius(DpAndPxUtils.dpToPx(25));
        GradientDrawable pressedDrawable = new GradientDrawable();
        // Pressed state keeps the border and corners but fills with the same color at 10% alpha.
        pressedDrawable.setColor(SelectorUtil.withAlpha(color, .1f));
        pressedDrawable.setStroke(DpAndPxUtils.dpToPx(1), color, 0, 0);
        pressedDrawable.setCornerRadius(DpAndPxUtils.dpToPx(25));
        getCaptchaButton.setBackground(SelectorUtil.createSelector(normalDrawable, pressedDrawable));
        getCaptchaButton.setText(R.string.verification_get);

        vContent.findViewById(R.id.base_action_bar_back).setOnClickListener(this);
        vContent.findViewById(R.id.btn_get_captcha).setOnClickListener(this);
        getCaptchaButton.setOnClickListener(this);
        changeLoginMethod.setOnClickListener(this);
        codeInput.setOnVerificationCodeChangedListener(this);
        TextView phoneTextView = (TextView) vContent.findViewById(R.id.tv_phone);
        phoneTextView.setText(phoneNumber);
        // The initial state shows the button, but updateCaptchaStatus(60) in onFragmentViewCreated
        // hides it again right away.
        getCaptchaButton.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_get_captcha) {
            requestCaptcha();
        } else if (id == R.id.base_action_bar_back) {
            // Back closes the hosting activity directly rather than popping the fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onInputCompleted(CharSequence s) {
        // The widget calls this once the full code is entered, so checking starts without a submit
        // button.
        validateCaptcha(s.toString());
    }

    public void onPhoneVCLoginFinish() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onFragmentViewCreated(View vContent,
            @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(vContent, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("phoneNumber");
        }
        // Without a number no code can be sent or checked, so the keyboard is hidden and the
        // activity finished before any setup.
        if (phoneNumber == null) {
            KeyBoardUtil.hideKeyBoardImmediately(getActivity());
            getActivity().finish();
            return;
        }
        presenter = new PhoneVCPresenter(this);
        // countDownCallback is a field initializer, so it is already set when this runs even
        // though it is declared at the end.
        captchaModel = new CaptchaModel(countDownCallback);
        initViews(vContent);
        // Starts the countdown as soon as the page opens, before any code is requested from here.
        updateCaptchaStatus(60);
        // Posting waits until the view is attached; the check skips the keyboard toggle if the
        // activity is finishing or gone in the meantime.
        vContent.post(new Runnable() {
            @Override
            public void run() {
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }
                KeyBoardUtil.toggleKeyBoard(getActivity());
            }
        });
    }

    private void requestCaptcha() {
        // Without a network only a toast is shown and the presenter is not called.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String[] split = PhoneVCUtils.splitPhoneNumber(phoneNumber);
            String phone = split[1];
            String zone = split[0];
            // An empty zone becomes null, so the presenter gets null when the number has no zone
            // part.
            if (TextUtils.isEmpty(zone)) {
                zone = null;
            }
            presenter.getCaptcha(phone, zone);
        }else {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err);
        }
    }

    private void setEditError(){
        // Shakes the code field: it moves 12 px left and back, 33 ms per pass, repeated 6 times in
        // reverse mode, 7 passes or about 231 ms in all.
        TranslateAnimation mAnimRemindLeft = new
                TranslateAnimation(0, -12, 0, 0);
        mAnimRemindLeft.setInterpolator(new OvershootInterpolator());
        mAnimRemindLeft.setDuration(33);
        mAnimRemindLeft.setRepeatCount(6);
        mAnimRemindLeft.setRepeatMode(Animation.REVERSE);
        mAnimRemindLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the code only after the shake, so the wrong entry stays visible while it
                // moves.
                codeInput.setText("");
            }
        });

        codeInput.startAnimation(mAnimRemindLeft);
        // Toggles the keyboard again, since validateCaptcha hid it before the check.
        KeyBoardUtil.toggleKeyBoard(getActivity());
    }

    public static void start(Context context, Bundle bundle) {
        context.startActivity(SingleFragmentHelper.createIntentByName(context,
                PhoneVCFragment.class.getName(), "PhoneVCFragment", bundle,
                null, BaseFragmentActivity.class));
    }

    @Override
    public void onCheckCaptchaSuccess() {
        showLoadingDialog(false, false);
        // Builds the result intent for ProfilePopFragment; verify_code_type is copied from the
        // arguments and reads as 0 when that key is absent.
        Intent intent = new Intent();
        Bundle arguments = getArguments();
        if (arguments != null) {
            intent.putExtra("verify_code_type", arguments.getInt("verify_code_type"));
        }
        intent.putExtra("verify_mobile_num", phoneNumber);

        ProfilePopFragment profilePopFragment = new ProfilePopFragment();
        Bundle bundle = new Bundle();
        // The intent goes to the dialog as a Parcelable under "intent" instead of being started
        // here.
        bundle.putParcelable("intent", intent);
        profilePopFragment.setArguments(bundle);
        profilePopFragment.show(getActivity().getSupportFragmentManager(),
                "ProfilePopFragment");
    }

    @Override
    public void onCheckCaptchaFailed(String status, String message) {
        // Closes the dialog first, then shows the server message and runs the shake that clears
        // the field.
        showLoadingDialog(false, false);
        HttpToastUtils.showToast(message);
        setEditError();
    }

    @Override
    public void onRequestStart() {
        // Shared by the get-code and check-code requests; each success or failure callback closes
        // the dialog.
        showLoadingDialog(true, false);
    }

    @Override
    public void onGetCaptchaFailed(String status, String message) {
        HttpToastUtils.showToast(message);
        showLoadingDialog(false, false);
    }

    @Override
    public void onGetCaptchaSuccess() {
        showLoadingDialog(false, false);
        CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string
                .verification_get_succeeded);
        KeyBoardUtil.toggleKeyBoard(getActivity());
        // Restarts the full 60-second countdown after a new code is sent.
        updateCaptchaStatus(60);
        showLoadingDialog(false, false);
    }

    private void updateCaptchaStatus(int count) {
        // Hides the button and shows the countdown text with the starting value, so 60 is on
        // screen before the model reports its first tick.
        getCaptchaButton.setEnabled(false);
        getCaptchaButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setText(ResUtil.getFormattedString(R.string.verification_count_down, count));
        captchaModel.start(count);
    }

    private void validateCaptcha(String code) {
        L.log("PhoneCaptchaLogin", "method->validateCaptcha");
        // Hides the keyboard before checking; a failed check toggles it back in setEditError.
        KeyBoardUtil.hideKeyBoardImmediately(getActivity());
        if (NetworkUtils.isNetworkAvailable()) {
            String[] split = PhoneVCUtils.splitPhoneNumber(phoneNumber);
            String phone = split[1];
            String zone = split[0];
            if (TextUtils.isEmpty(zone)) {
                zone = null;
            }
            // Only the number part and the code are sent for checking.
            presenter.checkCaptcha(phone, code);
        } else {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err);
        }
    }

    /**
     * Receives the remaining count from CaptchaModel: non-zero values update the countdown text,
     * and zero re-enables the button with retry text and hides the countdown.
     */
    private CaptchaModel.CountDownCallback countDownCallback = new CaptchaModel
            .CountDownCallback() {
        @Override
        public void onCountDown(int remainSeconds) {
            if (remainSeconds == 0) {
                getCaptchaButton.setEnabled(true);
                getCaptchaButton.setText(R.string.verification_get_repeat);
                getCaptchaButton.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.GONE);
            } else {
                countDownText.setText(ResUtil.getFormattedString(R
                        .string.verification_count_down, remainSeconds));
            }
        }
    };
}
