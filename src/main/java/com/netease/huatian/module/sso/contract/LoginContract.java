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
 * Login screen contract. The Model reports login results through the LoginCallback set on it, and
 * the Weibo URL and SNS results through the callback passed with each request.
 */
public interface LoginContract {
    interface Presenter extends IPresenter<View> {
        void loginWithWeixin();

        void loginWithQq(Activity activity);

        void loginWithHuawei();

        /**
         * The two codes are passed on to View.goToComplete.
         */
        void onSnsLoginComplete(int requestCode, int resultCode);

        boolean isSnsAvailable();

        void requestWeiboUrl();

        void loginWithWeibo(BaseFragment fragment, String weiboUrl);

        /**
         * Has the same signature as Model.onActivityResult.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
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
        void sendJoinLoginStatistic(boolean isSuccess);

        void setLoginCallback(LoginCallback callback);

        void requestWeiboUrl(WeiboUrlCallback callback);

        void fetchSnsInfo(SnsCallback callback);

        boolean isNewUser();

        void loginWithQq(Activity activity);

        void loginWithWeibo(BaseFragment fragment, String uid);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Each third-party login reports through the LoginCallback set on the model.
         */
        void loginWithWeixin();

        void loginWithHuawei();

        interface LoginCallback {
            void onCheckTokenResult(SSOBean data);

            void onError(String errMsg);

        }

        interface WeiboUrlCallback {
            void onResult(JSONWeiboLogin data);
        }

        interface SnsCallback {
            void onComplete();
        }
    }
}
