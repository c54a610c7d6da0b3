/*
 * Defines email login. The presenter sends a name and password through the model, which reports
 * the SSO result to a NetApi callback, and the view then finishes login or shows an error or ban
 * message. The model also records whether login succeeded and supplies email completions for typed
 * text.
 */
package com.netease.huatian.module.sso.contract;

import com.netease.huatian.base.mvp.IModel;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface MailLoginContract {

    interface Presenter extends IPresenter<View> {
        void login(String username, String password);

        List<String> getEmailSuggestions(String account);
    }

    interface View extends IView {

        void finishLogin();

        void onCheckTokenComplete(SSOBean netApi);

        void hideLoading();

        void showErrorMsg(int resId);

        void showErrorMsg(String msg);

        void forbidden(String msg);
    }

    interface Model extends IModel{
        void recordLoginResult(boolean success);

        void login(String name, String password, NetApi<SSOBean> callback);

        /**
         * Maps typed text to suggestion strings, the same shape as Presenter.getEmailSuggestions.
         */
        List<String> getEmailSuggestions(String account);
    }
}
