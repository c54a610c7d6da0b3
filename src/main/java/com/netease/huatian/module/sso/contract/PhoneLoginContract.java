/*
 * Defines phone login. The presenter sends a username, app id and token, with isCodeLogin flagging
 * a code login, and the view gets the SSO result along with any exception.
 */
package com.netease.huatian.module.sso.contract;

import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface PhoneLoginContract {

    interface Presenter extends IPresenter<View> {

        void login(String username, String appId, String token, boolean isCodeLogin);

    }

    interface View extends IView {

        void finishLogin();

        void showErrorMsg(String msg);

        void forbidden(String msg);

        void onCheckTokenComplete(SSOBean sso, Exception jsonRuntimeException);

    }

}
