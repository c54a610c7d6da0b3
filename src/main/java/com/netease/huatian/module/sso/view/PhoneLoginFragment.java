/*
 * Lets a user enter a phone number and sends them to the matching login screen. Typing toggles the
 * Next button. Next, from the button or the keyboard, checks the number either as eleven digits
 * starting with 1 or as an "area-number" pair, shows a loading dialog and asks the presenter for
 * the account's status. onCheckStatusComplete then opens password login or mail login, or requests
 * an SMS code through the URS SDK, whose weakly held callback opens the captcha screen or shows an
 * error. Validation fills areaCode and areaNumber for goToNext, and requestPhoneCaptcha stores
 * mMobileNumber for the callback to read.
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
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.contract.PhoneLoginStatusContract;
import com.netease.huatian.module.sso.model.CaptchaModel;
import com.netease.huatian.module.sso.presenter.PhoneLoginStatusPresenter;
import com.netease.huatian.module.sso.widget.CleanableEditText;
import com.netease.huatian.utils.ToastUtils;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.util.Trace;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener, TextWatcher, PhoneLoginStatusContract.View {

    /**
     * Matches exactly eleven digits whose first digit is 1, such as "12345678901"; anything
     * shorter, longer or holding a dash fails.
     */
    private final String REGEX_MOBILE_SIMPLE = "^[1]\\d{10}$";
    /**
     * Accepts an optional leading minus followed by one or more digits, so "86" and "-86" both
     * pass but "8a" or "2-3" do not.
     */
    private final String REGEX_INTEGER = "^-?[0-9]\\d*$";

    CaptchaModel mCaptchaModel;
    CleanableEditText mCleanableEditText;
    EditText mPhoneNumberET;
    Button mNextButton;

    /**
     * Account string last sent for an SMS code, kept so the SDK callback can pass it to the
     * captcha screen after the request returns.
     */
    String mMobileNumber;

    /**
     * Created once on the first SMS request and reused for later requests from this fragment.
     */
    SdkCaptchaLoginCallBack mSdkCaptchaLoginCallBack;
    PhoneLoginStatusPresenter mPresenter;
    /**
     * areaCode stays null for a mainland number; the presenter and onCheckStatusComplete treat
     * null as "no area prefix".
     */
    private String areaCode;
    private String areaNumber;

    /**
     * Hosts this fragment in a BaseFragmentActivity through SingleFragmentHelper, with no start
     * bundle.
     */
    public static void start(Context context) {
        Intent phoneLoginIntent = SingleFragmentHelper.createIntentByName(context,
                PhoneLoginFragment.class.getName(),
                "PhoneLoginFragment",
                null,
                null,
                BaseFragmentActivity.class);
        context.startActivity(phoneLoginIntent);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Any non-empty text enables Next and sets the keyboard action to NEXT; clearing the field
     * disables both, so goToNext is never triggered from an empty field by these controls.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            mNextButton.setEnabled(true);
            mPhoneNumberET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            mNextButton.setEnabled(false);
            mPhoneNumberET.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }
    }

    @Nullable
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_phone_fragment, container, false);
    }

    @Nullable
    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        // ADJUST_RESIZE lets the layout shrink above the soft keyboard so the Next button stays
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mCleanableEditText = (CleanableEditText) view.findViewById(R.id.et_phone_number);
        mPhoneNumberET = mCleanableEditText.getEditText();
        mPhoneNumberET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mNextButton = (Button) view.findViewById(R.id.btn_complete);
        mPhoneNumberET.setLines(1);
        // Caps input at 40 characters, long enough for an area code, a dash and a number.
        mPhoneNumberET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        mPhoneNumberET.addTextChangedListener(this);
        mPhoneNumberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false after goToNext lets the default editor-action handling continue
                // as well.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    goToNext();
                }
                return false;
            }
        });
        view.findViewById(R.id.base_action_bar_back).setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        // SSOUtils.init runs before the URS SDK is attached under SSOUtils' product name and asked
        // to initialize.
        mCaptchaModel = new CaptchaModel(null);
        mPresenter = new PhoneLoginStatusPresenter(this);
        SSOUtils.init();
        URSdk.attach(SSOUtils.getProductName(), null)
                .requestInitMobApp();
    }

    /**
     * Tries the mainland format first and falls back to the area format; only a number that passes
     * one of them reaches the presenter, and the loading dialog shown here is hidden by whichever
     * branch of onCheckStatusComplete or the SDK callback finishes the flow.
     */
    private void goToNext() {
        String number = mPhoneNumberET.getText().toString().trim();
        boolean cnPhone = isChinaMobilePhone(number);
        if (!cnPhone) {
            cnPhone = isInternationalPhone(number);
        } else {
            // Clears any area code left by an earlier international attempt, so "12345678901" is
            // sent with a null area code and the number itself.
            areaCode = null;
            areaNumber = number;
        }

        if (cnPhone) {
            showLoadingDialog(true, false);
            mPresenter.checkPhoneLoginStatus(areaCode, areaNumber);
        } else {
            CustomToast.showThrottledShortToast(getContext(), R.string.incorrect_phone_number);
        }
    }

    private boolean isChinaMobilePhone(String item) {
        return item != null && item.length() > 0 && Pattern.matches(REGEX_MOBILE_SIMPLE, item);
    }

    /**
     * Splits at the first dash, which must be neither the first nor the last character. For
     * "86-12345678", index 2 gives area "86" and number "12345678", both integers, so the result
     * is true. "-5" and "12-" are rejected by position, and "1-2-3" fails because "2-3" is not an
     * integer. The fields are written before the integer check, but goToNext only uses them when
     * this returns true.
     */
    private boolean isInternationalPhone(String item) {
        boolean result = false;
        if (item != null && item.length() > 0) {
            int index = item.indexOf("-");
            if (index != -1 && index != 0 && index != item.length() - 1) {
                areaCode = item.substring(0, index);
                areaNumber = item.substring(index + 1, item.length());

                result = Pattern.matches(REGEX_INTEGER, areaCode) && Pattern.matches(REGEX_INTEGER, areaNumber);
            }
        }
        return result;
    }

    /**
     * 通过SDK获取手机验证码
     */
    private void requestPhoneCaptcha(String mMobileNumber) {

        // While the model still reports a countdown, no new SMS request is sent; the captcha
        // screen opens directly with the given number.
        if (mCaptchaModel.getRemainingSeconds() > 0) {
            showLoadingDialog(false);
            Bundle bundle = PhoneCaptchaLoginFragment.getBundle(mMobileNumber, true, false);
            PhoneCaptchaLoginFragment.start(getContext(), bundle);
        } else {
            if (mSdkCaptchaLoginCallBack == null) {
                mSdkCaptchaLoginCallBack = new SdkCaptchaLoginCallBack(this);
            }

            // Stored before the asynchronous call because the callback reads f.mMobileNumber, not
            // the argument.
            this.mMobileNumber = mMobileNumber;

            Trace.p(getClass(), "Aquire Sms Code[%s]", this.mMobileNumber);
            URSdk.customize(SSOUtils.getProductName(), mSdkCaptchaLoginCallBack)
                    .setProgress(mSdkCaptchaLoginCallBack)
                    .build()
                    .aquireSmsCode(this.mMobileNumber, null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.base_action_bar_back) {
            onBackClick();
        } else if (id == R.id.btn_complete) {
            goToNext();
        }
    }

    /**
     * Releases SSOUtils before finishing the host activity; the null check covers a fragment that
     * is no longer attached.
     */
    public void onLoginFinish() {
        SSOUtils.release();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCheckStatusComplete(String areaCode, String areaNum, JSONBaseData<Integer> data, Exception e) {
        if (e == null && data != null && data.isSuccess() && data.getData() != null) {
            String account = areaNum;
            if (areaCode != null) {
                account = areaCode + "-" + areaNum;
            }
            switch (data.getData()) {
                case 1:
                case 4:
                    showLoadingDialog(false);
                    PhonePwdLoginFragment.start(getContext(), PhonePwdLoginFragment.getBundle(account));
                    break;
                case 2:
                    // Leaves the loading dialog up; requestPhoneCaptcha or the SDK callback hides
                    // it.
                    requestPhoneCaptcha(account);
                    break;
                case 5:
                    requestPhoneCaptcha(account);
                    break;
                case 3:
                    showLoadingDialog(false);
                    startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                            MailLoginFragment.class.getName(),
                            "MailLoginFragment",
                            MailLoginFragment.getStartBundle(account),
                            null,
                            BaseFragmentActivity.class));
                    break;
                default:
                    showLoadingDialog(false);
                    CustomToast.showThrottledShortToast(getContext(), R.string.common_error);
                    break;
            }
        } else {
            showLoadingDialog(false);
            ToastUtils.showErrorMessageToast(getContext(), null);
        }
    }


    public void onPhoneVCLoginFinish() {
        SSOUtils.release();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Static, holding the fragment only through a WeakReference, so a pending SDK request does not
     * keep a closed fragment in memory; each handler drops the result when the fragment is gone or
     * not visible.
     */
    private static class SdkCaptchaLoginCallBack implements Progress, URSAPICallback {

        WeakReference<PhoneLoginFragment> fragmentRef;

        public SdkCaptchaLoginCallBack(PhoneLoginFragment PhoneLoginFragment) {
            fragmentRef = new WeakReference<>(PhoneLoginFragment);
        }

        @Override
        public void onProgress() {

        }

        @Override
        public void onDone(boolean b) {

        }

        @Override
        public void onSuccess(URSAPI ursapi, Object o, Object o1) {
            PhoneLoginFragment f = fragmentRef.get();
            if (f != null && f.isVisible()) {
                // Substitutes a placeholder for a null response so the trace line always has a
                // value to print.
                Object data = o == null ? "Response Not Accessiable" : o;
                Trace.p(SdkCaptchaLoginCallBack.class, "[%s Success] Response:%s, Tag:%s", ursapi, data, o1);
                switch (ursapi) {
                    case AQUIRE_SMS_CODE: {
                        f.showLoadingDialog(false);

                        // After a successful SMS request the captcha screen opens with error code
                        // 0 and no unlock data.
                        Bundle bundle = PhoneCaptchaLoginFragment.getBundle(f.mMobileNumber, 0, null, null);
                        PhoneCaptchaLoginFragment.start(f.getContext(), bundle);
                    }
                    break;
                }
            }
        }

        /**
         * Forwards to the interface's default handling; only the three-argument onSuccess does
         * fragment work.
         */
        @Override
        public void onSuccess(URSAPI ursapi, int code, Object o, Object tag) {
            URSAPICallback.super.onSuccess(ursapi, code, o, tag);
        }

        @Override
        public void onError(URSAPI ursapi, int type, int errorCode, int errorSubCode, String errorMessage, Object o, Object tag) {
            URSAPICallback.super.onError(ursapi, type, errorCode, errorSubCode, errorMessage, o, tag);
        }

        @Override
        public void onError(URSAPI ursapi, int type, int errorCode, String errorMessage, Object o, Object tag) {
            PhoneLoginFragment f = fragmentRef.get();
            if (f == null || !f.isVisible()) {
                return;
            }

            f.showLoadingDialog(false);
            Trace.p(SdkCaptchaLoginCallBack.class, "[%s Error] ErrorType:%s, Code:%s, Message:%s, Tag:%s", ursapi, URSException.typeDescription(type), errorCode, errorMessage, tag);
            switch (ursapi) {
                case AQUIRE_SMS_CODE: {
                    // SSOUtils gets the first chance at the error; when it handles the code,
                    // nothing more is shown here.
                    boolean errorCodeHandled = SSOUtils.handleErrorCode(f.getActivity(), errorCode);

                    if (!errorCodeHandled) {
                        boolean needStartPhoneCaptchaActivity = false;
                        // For codes 411, 412 and 413 the captcha screen opens and receives the
                        // error code.
                        if (errorCode == 411 || errorCode == 412 || errorCode == 413) {
                            needStartPhoneCaptchaActivity = true;
                            Bundle bundle = null;
                            if (errorCode == 411) {
                                // Only for 411 is the extra response object cast to SmsUnlockCode;
                                // its unlock code and number are passed on to the captcha screen.
                                SmsUnlockCode unlockCode = (SmsUnlockCode) o;
                                Trace.p(SdkCaptchaLoginCallBack.class, "需要上行解锁码 Number:[%s], Code[%s]", unlockCode.getNumber(), unlockCode.getUnlockCode());
                                bundle = PhoneCaptchaLoginFragment.getBundle(f.mMobileNumber, errorCode, unlockCode.getUnlockCode(), unlockCode.getNumber());
                            } else {
                                bundle = PhoneCaptchaLoginFragment.getBundle(f.mMobileNumber, errorCode, null, null);
                            }
                            PhoneCaptchaLoginFragment.start(f.getContext(), bundle);
                        }

                        // For codes outside that set, a toast shows SSOUtils' message for the
                        // code, falling back to a fixed text when that message is null.
                        if (!needStartPhoneCaptchaActivity) {
                            String message;
                            if (errorCode == 413) {
                                message = "请求验证码超过了次数限制";
                            } else {
                                message = SSOUtils.getErrorMessage(errorCode);
                            }

                            CustomToast.showThrottledShortText(f.getContext(), message == null ? "获取短信验证码失败" : message);
                        }
                    }
                }
                break;
            }
        }
    }
}
