/*
 * Asks the sign-in SDK to send a mobile code or to check one, with this presenter as the SDK's
 * callback, and routes the answer to the view it was built with. The same presenter serves two
 * view types, and each step tests the view's runtime type to pick the matching start, success or
 * failure call. A request goes out through URSdk.attach, and the reply comes back asynchronously
 * in onSuccess or onError, keyed by which URSAPI call it answers. On failure, the code's mapped
 * message is shown, or the SDK's own description when there is none.
 */
package com.netease.huatian.module.sso.presenter;

import com.netease.huatian.common.log.L;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.contract.PhoneVCContract;
import com.netease.huatian.widget.mvp.BasePresenter;
import com.netease.huatian.widget.mvp.IView;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

/**
 * Sends and checks the mobile code through the sign-in SDK, for the number screen
 * (PhoneReqVCView) and the code screen (PhoneVCView).
 */
public class PhoneVCPresenter extends BasePresenter<IView> implements PhoneVCContract.PhoneVCIPresent, URSAPICallback {

    private static final String TAG = "PhoneVCPresenter";

    public PhoneVCPresenter(PhoneVCContract.PhoneReqVCView view) {
        super(view);
    }

    public PhoneVCPresenter(PhoneVCContract.PhoneVCView view) {
        super(view);
    }

    /**
     * A number abroad goes to the SDK as "zone-number", the way the login screens hold it.
     */
    private static String toMobile(String phoneNumber, String areaCode) {
        // For example, areaCode "852" and number "12345678" give "852-12345678", while a null
        // areaCode passes the number unchanged.
        return areaCode == null ? phoneNumber : areaCode + "-" + phoneNumber;
    }

    @Override
    public void requestVerifyCode(String phoneNumber, String areaCode) {
        // Only the number screen shows loading here; with the code screen attached, the request is
        // still sent, but nothing is shown first.
        if (getView() instanceof PhoneVCContract.PhoneReqVCView) {
            ((PhoneVCContract.PhoneReqVCView) getView()).showLoading();
        }
        SSOUtils.init();
        // Passing this as the callback makes the reply arrive in onSuccess or onError under
        // AQUIRE_SMS_CODE; no tag is passed.
        URSdk.attach(SSOUtils.getProductName(), this).aquireSmsCode(toMobile(phoneNumber, areaCode), null);
    }

    @Override
    public void getCaptcha(String phoneNumber, String areaCode) {
        // Same request as requestVerifyCode, but the code screen asks again, so its own start
        // callback runs instead of the loading state.
        if (getView() instanceof PhoneVCContract.PhoneVCView) {
            ((PhoneVCContract.PhoneVCView) getView()).onRequestStart();
        }
        SSOUtils.init();
        URSdk.attach(SSOUtils.getProductName(), this).aquireSmsCode(toMobile(phoneNumber, areaCode), null);
    }

    @Override
    public void checkCaptcha(String phoneNumber, String verifyCode) {
        if (getView() instanceof PhoneVCContract.PhoneVCView) {
            ((PhoneVCContract.PhoneVCView) getView()).onRequestStart();
        }
        // phoneNumber reaches the SDK unchanged here; toMobile is not applied, and the reply comes
        // back under VERTIFY_SMS_CODE.
        URSdk.attach(SSOUtils.getProductName(), this).vertifySmsCode(phoneNumber, verifyCode, null);
    }

    @Override
    public void onSuccess(URSAPI api, int code, Object result, Object tag) {
        IView view = getView();
        switch (api) {
            case AQUIRE_SMS_CODE:
                // Both screens can ask for a code, so the view's type decides the callback. A null
                // view matches neither test, and the result is dropped.
                if (view instanceof PhoneVCContract.PhoneReqVCView) {
                    ((PhoneVCContract.PhoneReqVCView) view).onCodeSent();
                } else if (view instanceof PhoneVCContract.PhoneVCView) {
                    ((PhoneVCContract.PhoneVCView) view).onGetCaptchaSuccess();
                }
                break;
            case VERTIFY_SMS_CODE:
                // Only the code screen checks codes, so a success reaching the number screen is
                // ignored.
                if (view instanceof PhoneVCContract.PhoneVCView) {
                    ((PhoneVCContract.PhoneVCView) view).onCheckCaptchaSuccess();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(URSAPI api, int errorType, int errorCode, String errorDesc, Object exArg, Object tag) {
        L.error(TAG, "method->onError api: " + api + " code: " + errorCode + " desc: " + errorDesc);
        // SSOUtils gets the error code before the message lookup, with a null first argument.
        SSOUtils.handleErrorCode(null, errorCode);
        String message = SSOUtils.getErrorMessage(errorCode);
        // No mapped message for this code, so the SDK's errorDesc is shown instead; the view
        // always receives the error code as a string.
        if (message == null) {
            message = errorDesc;
        }
        IView view = getView();
        switch (api) {
            case AQUIRE_SMS_CODE:
                if (view instanceof PhoneVCContract.PhoneReqVCView) {
                    ((PhoneVCContract.PhoneReqVCView) view).onError(String.valueOf(errorCode), message);
                } else if (view instanceof PhoneVCContract.PhoneVCView) {
                    ((PhoneVCContract.PhoneVCView) view).onGetCaptchaFailed(String.valueOf(errorCode), message);
                }
                break;
            case VERTIFY_SMS_CODE:
                if (view instanceof PhoneVCContract.PhoneVCView) {
                    ((PhoneVCContract.PhoneVCView) view).onCheckCaptchaFailed(String.valueOf(errorCode), message);
                }
                break;
            default:
                break;
        }
    }
}
