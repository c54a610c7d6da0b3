/*
 * Screen where the user types a phone number to get a verification code. Each edit enables or
 * disables the complete button. The button, or the keyboard's next action, runs goToNext. goToNext
 * checks the number against a mainland pattern and then an international one, checks the network,
 * and hands the split number to a new PhoneVCPresenter. The presenter reports back through
 * showLoading, onCodeSent and onError, and onCodeSent opens PhoneVCFragment with the trimmed
 * number.
 */
package com.netease.huatian.module.sso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.sso.HttpToastUtils;
import com.netease.huatian.module.sso.PhoneVCUtils;
import com.netease.huatian.module.sso.contract.PhoneVCContract;
import com.netease.huatian.module.sso.presenter.PhoneVCPresenter;
import com.netease.huatian.module.sso.widget.CleanableEditText;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

import java.util.regex.Pattern;

/**
 * 手机号登录
 */
public class PhoneVerifyFragment extends BaseWidgetFragment implements View.OnClickListener,
        PhoneVCContract.PhoneReqVCView, TextWatcher {

    /**
     * Bound in initViews and null until onFragmentViewCreated has run, so the text callbacks and
     * goToNext rely on that order.
     */
    CleanableEditText cleanEditText;
    EditText phoneEditText;
    Button completeButton;

    @Override
    public int getLayoutResId() {
        return R.layout.login_phone_fragment;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Builds an intent through SingleFragmentHelper with this class name and the given bundle,
     * hosted in a BaseFragmentActivity, and starts it from the caller's context.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = SingleFragmentHelper.createIntentByName(context, PhoneVerifyFragment.class.getName(), "PhoneVerifyFragment", bundle, null,
                BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    public void initViews(View root) {
        // Adjust-resize shrinks the window when the soft keyboard opens instead of letting the
        // keyboard cover the lower part of the screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((TextView)root.findViewById(R.id.title_tv)).setText(R.string.register_fragment_title);

        cleanEditText = (CleanableEditText) root.findViewById(R.id.et_phone_number);
        // Input settings and listeners go on the inner EditText of the wrapper, not on the wrapper
        // itself.
        phoneEditText = cleanEditText.getEditText();
        phoneEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        completeButton = (Button) root.findViewById(R.id.btn_complete);
        phoneEditText.setLines(1);
        // Caps the field at 40 characters; longer pasted or typed input is cut off by the filter.
        phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        // This fragment is the watcher, so onTextChanged below runs on every edit of the number.
        phoneEditText.addTextChangedListener(this);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        goToNext();
                        break;
                }
                // Returning false leaves the action unconsumed, so the widget's default handling
                // still runs after goToNext.
                return false;
            }
        });

        root.findViewById(R.id.base_action_bar_back).setOnClickListener(this);
        completeButton.setOnClickListener(this);

    }

    @Override
    public void onFragmentViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(root, savedInstanceState);
        // Views are wired only after the base class has handled the created view.
        initViews(root);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_action_bar_back:
                getActivity().finish();
                break;
            case R.id.btn_complete:
                goToNext();
                break;
        }

    }

    /**
     * Validation uses the trimmed text: the mainland pattern first, the international pattern only
     * if that fails. A valid number with a network is split by PhoneVCUtils, with the country code
     * at index 0 and the number at index 1. An empty country code is sent as null. Invalid input
     * or no network only shows a throttled toast and sends nothing.
     */
    private void goToNext() {
        String phoneNumStr = phoneEditText.getText().toString().trim();
        boolean isChinaPhone = isChinaMobilePhone(phoneNumStr);
        boolean isPhone = isChinaPhone ? isChinaPhone : isInternationalPhone(phoneNumStr);
        if (isPhone) {
            if (NetworkUtils.isNetworkAvailable()) {
                // A fresh presenter is created on each attempt, with this fragment as its view for
                // the callbacks below.
                PhoneVCContract.PhoneVCIPresent phoneReqVCPresenter = new PhoneVCPresenter(this);
                String[] numberAndCountryCode = PhoneVCUtils.splitPhoneNumber(phoneNumStr);
                String countryCode = numberAndCountryCode[0];
                phoneReqVCPresenter.requestVerifyCode(numberAndCountryCode[1], TextUtils.isEmpty(countryCode) ? null : countryCode);
            } else {
                CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.net_err);
            }
        } else {
            CustomToast.showThrottledShortToast(getContext(), R.string.incorrect_phone_number);
        }
    }

    /** 是否是大陆手机号 */
    private boolean isChinaMobilePhone(String phoneNUm) {

        // Whole-string match: a 1 followed by exactly ten more digits, eleven in total. A leading
        // +, a space or a dash makes it fail.
        return phoneNUm != null
                && phoneNUm.length() > 0
                && Pattern.matches("^[1]\\d{10}$", phoneNUm);
    }

    /** 是否海外手机号 */
    private boolean isInternationalPhone(String phoneNum) {
        // Whole-string match: an optional +, one to eight digits, one separator that is a dash, a
        // pipe or a whitespace character, then at least one digit. For example "+12 3456789"
        // passes, while "123456789" with no separator fails.
        return phoneNum != null
                && phoneNum.length() != 0
                && Pattern.matches("(^\\+)?\\d{1,8}[-|\\s]\\d+$", phoneNum);
    }

    @Override
    public void showLoading() {
        showLoadingDialog(true, false);
    }


    @Override
    public void onCodeSent() {
        // Closes the dialog opened by showLoading before leaving this screen.
        showLoadingDialog(false, false);
        CustomToast.showThrottledShortToast(AppUtil.getApplication(), R.string.verification_get_succeeded);
        Bundle bundle = new Bundle();
        // verify_code_type is copied only when this fragment has arguments; otherwise the key is
        // left out of the new bundle.
        Bundle arguments = getArguments();
        if (arguments != null) {
            bundle.putInt("verify_code_type", arguments.getInt("verify_code_type"));
        }
        // Reads the field again rather than reusing the validated string, so this is whatever the
        // field holds when the code arrives.
        bundle.putString("phoneNumber", phoneEditText.getText().toString().trim());
        PhoneVCFragment.start(getActivity(), bundle);
    }

    @Override
    public void onError(String code, String error) {
        // Hides the dialog and shows the server message; the code argument is not used here.
        showLoadingDialog(false, false);
        HttpToastUtils.showToast(error);
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Empty text disables the complete button and removes the next action that the editor
        // listener waits for, so neither path calls goToNext with nothing typed.
        if (!TextUtils.isEmpty(s)) {
            completeButton.setEnabled(true);
            phoneEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            completeButton.setEnabled(false);
            phoneEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onPhoneVCLoginFinish() {
       // The null check covers a fragment that is no longer attached to an activity when the login
       // finishes.
       if(getActivity()!=null){
           getActivity().finish();
       }

    }
}
