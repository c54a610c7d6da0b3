/*
 * Drives a two-step phone check: the user enters a number, requests a code, then submits the
 * number and the code together. initViews attaches listeners to both fields and buttons.
 * checkCompleted and setVCButtonState enable each button only once its input passes the
 * StringUtils and HTUtils checks. startGetVC and startVerifyPhoneNumber put the field text in a
 * Bundle and start a loader by id. onCreateLoader builds the WelcomeLoaderSet loader for that id,
 * and onLoadFinished dismisses the shared progress dialog and acts on the result code. A
 * successful code request starts mCounterDown, which is cancelled when the view is destroyed.
 */
package com.netease.huatian.module.welcome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.view.ActionBarHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;

import java.util.HashMap;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.utils.HTUtils;

/**
 * 手机号验证
 * 步骤：i)输入手机号，ii)发送验证码，iii)验证手机号，iv)结束
 */
public class PhoneVerifyFragment extends BaseLoaderFragment {

    EditText mVCCodeEt;
    private EditText mPhoneNumEt;

    /**获取验证码，验证手机号*/
    Button mGetVcCodeBt, mVerifyBt;
    TextView mErrorTextA, mErrorTextB;

    /**
     * Loader ids that onCreateLoader and onLoadFinished both switch on, so each value must stay
     * distinct.
     */
    private static final int GET_VC_LOADER = 1;
    private static final int REGISTER_LOADER = 2;
    private static final int ADD_MOBILE_LOADER = 3;
    private static final int VERIFY_PHONE_NUMBER_LOADER = 4;

    private CustomProgressDialog mProgressDialog;

    /**
     * 60*1000 = 60000, passed together with 1000 to the PhoneCodeCountDown created just below.
     */
    private final int DURATION = 60*1000;

    /**
     * Built with the fragment but given its callback only in onViewCreated; started from
     * onLoadFinished and cancelled in onDestroyView.
     */
    private PhoneCodeCountDown mCounterDown = new PhoneCodeCountDown(DURATION, 1000);

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_PAN pans the window so the focused field stays above the soft keyboard instead of
        // the layout being resized.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View rootView = inflater.inflate(R.layout.fragment_phone_verify, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here, after onCreateViewNR has already built the views through initViews.
        mCounterDown.setCallback(new CounterDownCallback(this));
    }

    @Override
    public void initViews(View rootView) {
        initActionBar();

        // One dialog is shared by both requests; onLoadFinished dismisses it whatever the result.
        mProgressDialog = new CustomProgressDialog(getActivity());

        mErrorTextA = (TextView) rootView.findViewById(R.id.error_tv_a);
        mErrorTextB = (TextView) rootView.findViewById(R.id.error_tv_b);

        mGetVcCodeBt = (Button) rootView.findViewById(R.id.get_vc_code_bt);
        mGetVcCodeBt.setEnabled(true);
        mGetVcCodeBt.setOnClickListener(new GetVcClickListener(this));

        mPhoneNumEt = (EditText) rootView.findViewById(R.id.phone_num_et);
        mPhoneNumEt.addTextChangedListener(new PhoneTextWatcher(this));
        mPhoneNumEt.setOnFocusChangeListener(new PhoneFocusListener(this));

        mVCCodeEt = (EditText) rootView.findViewById(R.id.vcode_et);
        mVCCodeEt.addTextChangedListener(new VcTextWatcher(this));
        mVCCodeEt.setOnFocusChangeListener(new VcFocusListener(this));

        mVerifyBt = (Button) rootView.findViewById(R.id.register_bt);
        // Starts disabled and is enabled only when checkCompleted finds both fields valid.
        mVerifyBt.setEnabled(false);
        mVerifyBt.setOnClickListener(new VerifyClickListener(this));
    }

    public void setVcTextBg() {
        // The code field gets the error divider background exactly when error line B is visible.
        if(mErrorTextB.getVisibility() == View.GONE)
            mVCCodeEt.setBackgroundResource(R.drawable.bg_edit_divider_line);
        else
            mVCCodeEt.setBackgroundResource(R.drawable.bg_edit_divider_line_error);

        // Swapping the background resource can replace the view's padding, so the 10dp left
        // padding is applied again after each swap.
        mVCCodeEt.setPadding(Utils.dipToPx(getActivity(), 10.0F), 0, 0, 0);
    }

    protected void setVCButtonState() {
        String phoneNumber = mPhoneNumEt.getText().toString();
        // Enabled only if the number passes StringUtils.isPhoneNumber and the button label does
        // not end with "s"; a valid number with a label ending in "s" still leaves it disabled.
        boolean bEnabled = StringUtils.isPhoneNumber(phoneNumber) &&
                !(mGetVcCodeBt.getText().toString().endsWith("s"));
        mGetVcCodeBt.setEnabled(bEnabled);
    }

    /**设置对应View 显示/隐藏*/
    public boolean setViewVisibility(View view, boolean isVisible) {
        // Returns its argument so a caller can use the visibility choice in a condition.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return isVisible;
    }

    /**
     * 判断输入是否完成，若完成则启用验证按钮，否则禁用
     */
    final void checkCompleted() {
        // Any exception while reading or checking the fields is logged, and the verify button
        // keeps its previous state.
        try {
            String phoneNumber = mPhoneNumEt.getText().toString();
            String vcCode = mVCCodeEt.getText().toString();

            boolean bEnabled = StringUtils.isPhoneNumber(phoneNumber) &&
                    HTUtils.isShortNumeric(vcCode);
            mVerifyBt.setEnabled(bEnabled);
        } catch (Exception e) {
            L.logException(e);
        }
    }

    public void startGetVC() {
        String phoneNum = mPhoneNumEt.getText().toString();

        mProgressDialog.setMessage(R.string.wait_a_moment);
        // Made non-cancellable so the wait cannot be dismissed by the user; onLoadFinished closes
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        Bundle data = new Bundle();
        data.putString("phonenum", phoneNum);
        // The "phonenum" key must match what onCreateLoader reads back.
        startMapLoader(GET_VC_LOADER, data);
    }

    public void startVerifyPhoneNumber() {
        String phoneNum = mPhoneNumEt.getText().toString();
        String vCode = mVCCodeEt.getText().toString();

        mProgressDialog.setMessage(R.string.wait_a_moment);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        Bundle data = new Bundle();
        data.putString("phonenum", phoneNum);
        data.putString("vcode", vCode);
        // Both keys are read back in onCreateLoader, where this id builds an AddMobileLoader from
        // them.
        startMapLoader(VERIFY_PHONE_NUMBER_LOADER, data);
    }

    private void initActionBar() {
        ActionBarHelper actionBarHelper = getActionBarHelper();
        actionBarHelper.setHomeButtonEnabled(true);
        actionBarHelper.setHomeAsUpIndicator(R.drawable.actionbar_back_selector);
        actionBarHelper.setTitle(R.string.verify_phone_number);
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        String phoneNum = args.getString("phonenum");
        // Bundle.getString returns null for an absent key, so vCode is null for a code request,
        // which does not use it.
        String vCode = args.getString("vcode");
        AsyncTaskLoader<HashMap<String, Object>> loader = null;

        switch (id) {
            case GET_VC_LOADER:
                loader = new WelcomeLoaderSet.GetVCLoader(getActivity(), phoneNum, false);
                break;
            case VERIFY_PHONE_NUMBER_LOADER:
                loader = new WelcomeLoaderSet.AddMobileLoader(getActivity(), phoneNum, vCode);
                break;
            // No loader is created for this id, so null is returned, as it is for any id not
            // listed.
            case REGISTER_LOADER:
                break;
            case ADD_MOBILE_LOADER:
                loader = new WelcomeLoaderSet.AddMobileLoader(getActivity(), phoneNum, vCode);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        super.onLoadFinished(loader, data);

        mProgressDialog.dismiss();
        // The branches below treat 1 as success for the code request; the other ids ignore the
        // code.
        int errCode = Utils.getCodeFromMap(data);
        switch (loader.getId()) {
            case GET_VC_LOADER:
                L.debug(TAG, String.valueOf(errCode));
                if (errCode == 1) {
                    mCounterDown.start();
                    ToastUtils.showToast(getActivity(), R.string.vcode_is_sending_please_wait);

                } else if (ForbidenUtil.isForbidenCode(errCode)) {
                    ForbidenUtil.showForbidenDialog((BaseFragmentActivity) getActivity());
                } else if (errCode == 569) {
                    // Code 569 gets a modal dialog with a single OK button instead of a toast.
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(R.string.tips);
                    dialog.setMessage(R.string.mobile_has_been_registered);
                    dialog.setPositiveButton(R.string.ok, null).show();
                } else {
                    // The server text under "apiErrorMessage" is preferred; if it is empty or
                    // absent, the generic send-error string is shown.
                    String err = Utils.getStringValue(data, "apiErrorMessage");
                    if (TextUtils.isEmpty(err)) {
                        err = getString(R.string.vcode_send_error);
                    }
                    ToastUtils.showToast(getActivity(), err);
                }
                break;

            case VERIFY_PHONE_NUMBER_LOADER:
                mVerifyBt.setEnabled(true);
                // The host activity is finished once this loader returns; the null check covers a
                // fragment already detached from its activity.
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
                break;

            case REGISTER_LOADER:
                break;

            case ADD_MOBILE_LOADER:
                break;
        }
    }

    @Override
    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so
            // calling this while the keyboard is up closes it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void hideKeyBoard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // getView() is non-null only between view creation and onDestroyView, so this must be
            // called within that span.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the countdown together with the view, pairing with onViewCreated where its
        // callback is set.
        mCounterDown.cancel();
    }
}
