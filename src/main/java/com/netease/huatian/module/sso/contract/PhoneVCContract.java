package com.netease.huatian.module.sso.contract;

import com.netease.huatian.widget.mvp.IView;

public interface PhoneVCContract {

    /**
     * Does not extend IPresenter.
     */
    interface PhoneVCIPresent {

        void requestVerifyCode(String phoneNumber, String areaCode);

        void verifyCode(String phoneNumber, String verifyCode);
    }

    interface PhoneReqVCView extends IView {
        void showCountdown();

        void onRequestCodeResult(String phone, String areaCode);

        void hideCountdown();
    }

    /**
     * Extends PhoneReqVCView, so a verify screen must also handle the countdown and code-request
     * callbacks.
     */
    interface PhoneVCView extends PhoneReqVCView {

        void onVerifyFinished();

        void onVerifyCodeError(String phone, String areaCode);
    }


}
