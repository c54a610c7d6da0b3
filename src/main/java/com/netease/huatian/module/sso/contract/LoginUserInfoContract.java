/*
 * Defines the step after login that loads the user's profile. The presenter takes the SSO data and
 * the model fetches user info through a callback, saves SSO data and marks profile progress. The
 * view then routes to profile completion, the main page or a share screen, or shows errors.
 */
package com.netease.huatian.module.sso.contract;

import com.netease.huatian.base.mvp.IModel;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface LoginUserInfoContract {

    interface Presenter extends IPresenter<View> {
        void loadUserInfo(SSOBean oldSSO);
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

        /**
         * 跳转到完善资料界面
         */
        void toCompleteUserInfo(int resultCode, int uid);

        /**
         * 跳转到主页面
         */
        void toMainPage();

        /**
         * 结束Login页面
         */
        void finishLogin();

        /**
         * 幸福感享跳转
         */
        void toHappyEventShare(int guest, String localPath);


        /**
         * Signals that the user info request has ended, apart from any navigation the view
         * performs.
         */
        void onRequestUserInfoComplete();

    }

    interface Model extends IModel {
        /**
         * Answers through the callback rather than a return value, so the presenter continues
         * inside onResult.
         */
        void getUserInfo(UserInfoCallback callback);

        void clearUserData();

        void saveSsoInfo(SSOBean info);

        void release();

        /**
         * resetStep marks the profile as still to complete; onLoginSuccess marks it complete.
         */
        void resetStep();

        void onLoginSuccess();

        interface UserInfoCallback {

            void onResult(JSONUserPageInfo userInfo);
        }
    }
}
