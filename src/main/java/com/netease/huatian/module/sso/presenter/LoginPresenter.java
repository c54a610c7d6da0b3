/*
 * Presenter for the third-party login screen. Each loginWithX call shows loading, delegates to the
 * model and records a channel label that is used by the failure statistics. The constructor
 * registers the presenter as the model's LoginCallback, so results come back through onError,
 * onSnsLoginComplete and onCheckTokenResult. Each failure in onError and onCheckTokenResult
 * reports a login_fail event tagged with the current loginType, and these callbacks do nothing
 * once the view is detached.
 */
package com.netease.huatian.module.sso.presenter;

import android.app.Activity;
import android.content.Intent;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONWeiboLogin;
import com.netease.huatian.jsonbean.SSOElkBean;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginContract;
import com.netease.huatian.widget.mvp.BasePresenter;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter,
        LoginContract.Model.LoginCallback {

    private LoginContract.Model model;
    /**
     * Channel label sent with failure statistics. It starts as "other" and keeps the last channel
     * chosen.
     */
    private String loginType = "other";

    public LoginPresenter(LoginContract.View view, LoginContract.Model model) {
        super(view);
        this.model = model;
        // Registering in the constructor means the model can report back to this presenter from
        // creation onward.
        this.model.setLoginCallback(this);
    }

    @Override
    public void detachView() {
        // The model is released before the base class detaches the view.
        model.release();
        super.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        model.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginWithWeixin() {
        getView().loading();
        model.loginWithWeixin();
        this.loginType = "weixin";
    }

    @Override
    public void loginWithQq(Activity activity) {
        getView().loading();
        model.loginWithQq(activity);
        this.loginType = "qq";
    }

    @Override
    public void loginWithHuawei() {
        getView().loading();
        model.loginWithHuawei();
        this.loginType = "huawei";
    }

    @Override
    public void loginWithWeibo(BaseFragment fragment, String weiboUrl) {
        getView().loading();
        model.loginWithWeibo(fragment, weiboUrl);
        this.loginType = "weibo";
    }

    @Override
    public boolean isSnsAvailable() {
        return model.isNewUser();
    }

    @Override
    public void onError(String errMsg) {
        if(!isViewAttached()){
            return;
        }
        reportLoginFailure(null, errMsg);
        getView().hideLoading();
        getView().showErrorMsg(errMsg);
    }

    @Override
    public void onSnsLoginComplete(int requestCode, int resultCode) {
        getView().loading();
        // Loading stays on while the model fetches SNS info. The request and result codes are
        // captured by the anonymous callback and passed unchanged to goToComplete.
        model.fetchSnsInfo(new LoginContract.Model.SnsCallback() {
            @Override
            public void onComplete() {
                if(!isViewAttached()){
                    return;
                }
                getView().hideLoading();
                getView().goToComplete(requestCode, resultCode);
            }
        });
    }

    @Override
    public void onCheckTokenResult(SSOBean data) {
        if(!isViewAttached()){
            return;
        }
        if (data == null) {
            getView().hideLoading();
            getView().showErrorMsg(R.string.login_failed);

            reportLoginFailure(null, "data is null");
            return;
        }
        // data.code must parse as an integer. If it does not (null or "abc", for example), the
        // user sees the network error and the failure is reported with the exception message.
        int code = -1;
        try {
            code = Integer.valueOf(data.code);
        } catch (Exception e) {
            L.error(e);
            getView().hideLoading();
            getView().showErrorMsg(R.string.net_err);

            reportLoginFailure(null, e.getMessage());
            return;
        }

        // The join statistic is sent for both outcomes, before the code branches on success.
        model.sendJoinLoginStatistic(data.isSuccess());

        if (data.isSuccess()) {
            // On success, loading is not hidden here; the view's onCheckTokenComplete takes over
            // from this point.
            getView().onCheckTokenComplete(data);
        } else {
            reportLoginFailure(data.code, data.apiErrorMessage);

            // A forbidden code opens the forbidden page with the user id. Any other failure shows
            // the server's message.
            if (ForbidenUtil.isForbidenCode(code)) {
                getView().hideLoading();
                getView().forbidden(data.userId);
            } else {
                getView().hideLoading();
                getView().showErrorMsg(data.apiErrorMessage);
            }
        }
    }

    @Override
    public void requestWeiboUrl() {
        getView().loading();
        model.requestWeiboUrl(new LoginContract.Model.WeiboUrlCallback() {
            @Override
            public void onResult(JSONWeiboLogin data) {
                if(!isViewAttached()){
                    return;
                }
                // A null response, or one not marked successful, hides loading and shows the
                // network error. On success, loading is left on while the Weibo page opens.
                if (data == null || !data.isSuccess()) {
                    getView().hideLoading();
                    getView().showErrorMsg(R.string.net_err);
                } else {
                    getView().openWeiboLogin(data.getUrl());
                }
            }
        });
    }

    private void reportLoginFailure(String code, String errMsg) {
        // The response code is null for failures that carry no server code.
        SendStatistic.reportStatistic("login_fail", "sso", new SSOElkBean().setLoginType(loginType).setResponseCode(code).setErrmsg(errMsg));
    }
}
