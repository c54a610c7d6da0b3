package com.netease.huatian.module.sso.contract;

import com.netease.huatian.widget.mvp.IView;

public interface PhoneVCContract {

    /**
     * Does not extend IPresenter.
     */
    interface PhoneVCIPresent {

        /**
         * Sends the code for the number screen; the result comes to a PhoneReqVCView.
         */
        void requestVerifyCode(String phoneNumber, String areaCode);

        /**
         * Sends the code again from the code screen; the result comes to a PhoneVCView.
         */
        void getCaptcha(String phoneNumber, String areaCode);

        void checkCaptcha(String phoneNumber, String verifyCode);
    }

    interface PhoneReqVCView extends IView {
        void showLoading();

        void onCodeSent();

        void onError(String code, String error);
    }

    /**
     * The code screen: a request shows the loading first, each result hides it.
     */
    interface PhoneVCView extends IView {

        void onRequestStart();

        void onGetCaptchaSuccess();

        void onGetCaptchaFailed(String status, String message);

        void onCheckCaptchaSuccess();

        void onCheckCaptchaFailed(String status, String message);
    }


}
