package com.netease.huatian.module.sso.contract;

import com.netease.huatian.base.mvp.IModel;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface MailLoginContract {

    interface Presenter extends IPresenter<View> {
        void loginWithMail(String account, String password);

        List<String> getMailSuggestions(String text);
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
        void setLoading(boolean isLoading);

        /**
         * Unlike the other login models, the caller passes a NetApi<SSOBean> with each call
         * instead of setting a callback first.
         */
        void requestMailLogin(String account, String password, NetApi<SSOBean> netApi);

        /**
         * Maps typed text to suggestion strings, the same shape as Presenter.getMailSuggestions.
         */
        List<String> queryMailSuggestions(String text);
    }
}
