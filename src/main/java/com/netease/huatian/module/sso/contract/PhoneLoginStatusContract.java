/*
 * Checks a phone number's login status. The presenter sends the area code and number, and the view
 * gets them back with an integer-valued result and any exception.
 */
package com.netease.huatian.module.sso.contract;

import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface PhoneLoginStatusContract {

    interface Presenter extends IPresenter<View> {
        void checkPhoneLoginStatus(String areaCode, String areaNumber);
    }

    interface View extends IView {
        void onCheckStatusComplete(String phoneNumber, String areaCode, JSONBaseData<Integer> baseData,
                                   Exception jsonRuntimeException);
    }
}
