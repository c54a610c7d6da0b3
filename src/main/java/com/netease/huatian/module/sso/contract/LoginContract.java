package com.netease.huatian.module.sso.contract;

import android.app.Activity;
import android.content.Intent;

import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.mvp.IModel;
import com.netease.huatian.jsonbean.JSONWeiboLogin;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

/**
 * Login screen contract. The Model reports results only through the callbacks set on it, one
 * setter for each kind: login, Weibo URL and SNS.
 */
public interface LoginContract {
    interface Presenter extends IPresenter<View> {
        void checkToken();

        void startLogin(Activity activity);

        void loadUserInfo();

        /**
         * resultCode and uid match the arguments of View.goToComplete.
         */
        void onLoginResult(int resultCode, int uid);

        boolean canLogin();

        void requestWeiboUrl();

        void openSnsLogin(BaseFragment fragment, String userName);

        /**
         * Has the same signature as Model.handleActivityResult.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface View extends IView {

        /**
         * 显示错误消息
         *
         * @param resId 错误代码对应文字index
         */
        void showErrorMsg(int resId);

        /**
         * 显示错误消息
         *
         * @param msg 错误消息
         */
        void showErrorMsg(String msg);

        /**
         * 用户被禁
         */
        void forbidden(String msg);

        /**跳转到完善资料界面*/
        void goToComplete(int resultCode, int uid);

        void openWeiboLogin(String callbackUrl);

        void loading();

        void hideLoading();

        void onCheckTokenComplete(SSOBean sso);
    }

    /**
     * LoginModel 处理数据获取回调
     */
    interface Model extends IModel {
        void setLoading(boolean loading);

        void setLoginCallback(LoginCallback callback);

        void setWeiboUrlCallback(WeiboUrlCallback callback);

        void setSnsCallback(SnsCallback callback);

        boolean isTokenValid();

        void login(Activity activity);

        void loginWithFragment(BaseFragment fragment, String userName);

        void handleActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * cancelRequest and clearSession are separate calls, so cancelling a request is not the
         * same as dropping the session.
         */
        void cancelRequest();

        void clearSession();

        interface LoginCallback {
            void onLoginSuccess(SSOBean sso);

            void onLoginFailed(String error);

        }

        interface WeiboUrlCallback {
            void onWeiboUrlReady(JSONWeiboLogin jsonBean);
        }

        interface SnsCallback {
            void onSnsComplete();
        }
    }
}
